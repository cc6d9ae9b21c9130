/*
 * Performs the Firebase and Google Play Games work behind FirebaseBridge. initialize must run
 * first: when a FirebaseApp already exists, it sets up Remote Config, Analytics (logging app_open)
 * and Crashlytics, then sets up the Play Games SDK. register fetches the messaging token.
 * loadRemoteConfig fetches and activates config and sends all values as one JSON object. logEvent
 * and levelUp log analytics events, and login2 signs the player in to Play Games. Outcomes of
 * register, loadRemoteConfig and login2 go back through the FirebaseBridge singleton to the game's
 * listener.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.quadarix.proxysdkandroidlibrary.util.Debug;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.aihelp.config.enums.PushPlatform;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONObject;

public class FirebasePlugin{

	/**
	 * Set only by initialize when a FirebaseApp exists; while it is null, loadRemoteConfig does
	 * nothing and sends no callback.
	 */
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Created once by launchFirebaseAnalytics. Every logging method checks it, so events sent
	 * while it is null are dropped without error.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	private Context mContext;

    private static final int RC_SIGN_IN = 9001;

	public void initialize(Context context) {
		Debug.Log("FirebasePlugin initialize");
		mContext = context;
		try {
			if (mContext != null) {
				// Remote Config, Analytics and Crashlytics are set up only when getApps already
				// lists an app for this context; otherwise those fields stay null and only Play
				// Games setup runs.
				if (!FirebaseApp.getApps(context).isEmpty()){
					// Get Remote Config instance.
					mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

					// 14400 seconds is 4 hours, so a fetchAndActivate within 4 hours of the last
					// successful fetch is served from cache.
					FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings
							.Builder()
							.setMinimumFetchIntervalInSeconds(14400) //缓存周期，过了期会才会取服务器的
							.build();
					// The settings are applied asynchronously and are not awaited before the calls
					// below.
					mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
					launchFirebaseAnalytics(context);
					initFirebaseCrashlytics();
					FirebaseApp.initializeApp(context);

				}
			}
			// This sits outside the getApps check, so Play Games setup runs even when Firebase has
			// no app, unless an earlier step threw.
			PlayGamesSdk.initialize(context);

		} catch (Exception e) {
			// Any exception ends setup at that step and is only logged; fields assigned before it
			// keep their values.
			Debug.Log("Exception:"+e.getMessage());
		}
	}

	private void initFirebaseCrashlytics(){
		try {
			// Its own try block means a Crashlytics failure is logged here, and initialize
			// continues with initializeApp and Play Games setup.
			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.setCrashlyticsCollectionEnabled(true);
		} catch (Exception e) {
			Debug.Log("initFirebaseCrashlytics::"+e.getMessage());
		}
	}


	public void start() {
    }

	public void register() {
        // The token arrives asynchronously. The bridge's register callback gets either the token
        // or the literal "failed", which is sent for a failed task, an empty token or an exception
        // while handling it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                	Debug.Log("register getInstanceId failed"+task.getException());
                	FirebaseBridge.getInstance().callJavascriptRegisterCallback("failed");
                    return;
                }

                try {
                    String token = task.getResult();

                    Debug.Log("register FirebasePlugin token::"+token);
                    if (!TextUtils.isEmpty(token)){
                        // The token is also given to the AIHelp support SDK as a Firebase push
                        // token before the game is notified.
                        AIHelpSupport.setPushTokenAndPlatform(token, PushPlatform.FIREBASE);
						FirebaseBridge.getInstance().callJavascriptRegisterCallback(token);
                    }
                    else{
						FirebaseBridge.getInstance().callJavascriptRegisterCallback("failed");
                    }
                } catch (Exception e) {
                    Debug.Log("register FirebasePlugin register::"+e.getMessage());
					FirebaseBridge.getInstance().callJavascriptRegisterCallback("failed");
                }
            }
        });


	}

	public void loadRemoteConfig(Context context){
	    if(mFirebaseRemoteConfig != null){
            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                Debug.Log("Fetch and activate succeeded");
                                Map<String, FirebaseRemoteConfigValue> allValue = mFirebaseRemoteConfig.getAll();
                                Map<String, String> map = new HashMap<String, String>();
                                Debug.Log("remote->");
                                try {
                                    // Values are kept with asString, so the JSON holds only
                                    // strings: a parameter will_pay set to 1 is sent as
                                    // "will_pay":"1".
                                    for (Map.Entry<String, FirebaseRemoteConfigValue> entry : allValue.entrySet()) {
                                        if (entry.getValue() == null)
                                            continue;
                                        Debug.Log("remote->key:" + entry.getKey() + "  value:" + entry.getValue().asString());
                                        map.put(entry.getKey(), entry.getValue().asString());


                                        // Each of the five helpers below checks for its own key
                                        // and logs one prediction event when the value is exactly
                                        // "1"; for any other key they do nothing.
                                        willpayLogEvent(entry, context);//是否付费
                                        willinitialLogEvent(entry, context);
                                        willpassfiveLogEvent(entry, context);
                                        willcomsumetwospins(entry, context);
                                        willdaytworetLogEvent(entry, context);
                                    }
                                    JSONObject remoteObj = new JSONObject(map);
									FirebaseBridge.getInstance().callJavascriptRemoteConfigCallback(remoteObj.toString());
                                }
                                catch (Exception exception){
                                    Debug.Log("remote->Fetch error");
									FirebaseBridge.getInstance().callJavascriptRemoteConfigFaildCallback();
                                }
                            } else {
                                Debug.Log("remote->Fetch failed");
								// A failed fetch or activation sends the same "failed" signal as
								// an exception above.
								FirebaseBridge.getInstance().callJavascriptRemoteConfigFaildCallback();
                            }
                        }
                    });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

	private void launchFirebaseAnalytics(Context context){
		// Only the first call creates the instance, so app_open is logged at most once per plugin.
		if(mFirebaseAnalytics == null){
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
			mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
			appOpenEvent();
		}

	}

    private void appOpenEvent() {
        Bundle configParams = new Bundle();
        configParams.putString("origin", "AppActivity");
        if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("app_open", configParams);
    }

    public void levelUp(int level, String character){
        Debug.Log("levelUp::"+level);

        Bundle configParams = new Bundle();
        configParams.putString("character", character);
        // The level goes in as a long parameter; character may be null, which Bundle accepts.
        configParams.putLong("level", level);
        if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("level_up", configParams);
    }

    public void logEvent(String evtName, String eventParams){
        Debug.Log("logEventExt evtName::"+evtName+",logEventExt params::"+eventParams);

        Bundle configParams = new Bundle();
        // Text of two characters or fewer, such as "" or "{}", means no parameters, and the event
        // is logged with an empty Bundle.
        if (eventParams.length() > 2) {
            try {
                JSONObject paramsObj = new JSONObject(eventParams);
                Iterator<String> keys = paramsObj.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    Object value = paramsObj.get(key);
                    // Only String, Integer and Double values are copied. With org.json,
                    // {"a":"x","b":3,"c":2.5,"d":true} yields a, b and c, while d is skipped.
                    // Nested objects and integers too large for int, which parse as Long, are
                    // skipped too.
                    if(value instanceof String){
                        configParams.putString(key, String.valueOf(value));
                        Debug.Log("logEventExt String"+" key::"+key+" value:"+value);
                    }
                    else if(value instanceof Integer){
                        configParams.putInt(key, (Integer) value);
                        Debug.Log("logEventExt Integer"+" key::"+key+" value:"+value);
                    }
                    else if(value instanceof Double){
                        configParams.putDouble(key, (Double) value);
                        Debug.Log("logEventExt Double"+" key::"+key+" value:"+value);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Debug.Log(e.getMessage());
            }
        }

        if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent(evtName, configParams);
    }


    /**
     * With key will_pay and a value of exactly "1", this logs prediction_payer with no parameters;
     * values such as "0", "1.0" or "true" only log a debug line.
     */
    private void willpayLogEvent(Map.Entry<String, FirebaseRemoteConfigValue> entry, Context context) {
        if(null!=entry.getKey()){
            if(entry.getKey().equals("will_pay")){
                String value = entry.getValue().asString();
                Debug.Log("will_pay:"+value);
                if(value.equals(Integer.toString(1))){
                    Debug.Log("will_pay == 1");
                    // Analytics is created here if initialize never created it, which also logs
                    // app_open on that first creation.
                    if (mFirebaseAnalytics == null)
                        launchFirebaseAnalytics(context);
                    if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("prediction_payer", new Bundle());
                }
                else{
                    Debug.Log("will_pay == 0");
                }
            }
        }

    }


    /**
     * Same pattern as willpayLogEvent for key will_initial, logging prediction_initial.
     */
    private void willinitialLogEvent(Map.Entry<String, FirebaseRemoteConfigValue> entry, Context context) {
        if(null!=entry.getKey()){
            if(entry.getKey().equals("will_initial")){
                String value = entry.getValue().asString();
                Debug.Log("will_initial:"+value);
                if(value.equals(Integer.toString(1))){
                    Debug.Log("will_initial == 1");
                    if (mFirebaseAnalytics == null)
                        launchFirebaseAnalytics(context);
                    if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("prediction_initial", new Bundle());
                }
                else{
                    Debug.Log("will_initial == 0");
                }
            }
        }

    }


    /**
     * Same pattern for key will_passfive, logging prediction_passfive.
     */
    private void willpassfiveLogEvent(Map.Entry<String, FirebaseRemoteConfigValue> entry, Context context) {
        if(null!=entry.getKey()){
            if(entry.getKey().equals("will_passfive")){
                String value = entry.getValue().asString();
                Debug.Log("will_passfive:"+value);
                if(value.equals(Integer.toString(1))){
                    Debug.Log("will_passfive == 1");
                    if (mFirebaseAnalytics == null)
                        launchFirebaseAnalytics(context);
                    if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("prediction_passfive", new Bundle());
                }
                else{
                    Debug.Log("will_passfive == 0");
                }
            }
        }

    }

    /**
     * Same pattern for key will_comsumetwospins, logging prediction_spintwo.
     */
    private void willcomsumetwospins(Map.Entry<String, FirebaseRemoteConfigValue> entry, Context context) {
        if(null!=entry.getKey()){
            if(entry.getKey().equals("will_comsumetwospins")){
                String value = entry.getValue().asString();
                Debug.Log("will_comsumetwospins:"+value);
                if(value.equals(Integer.toString(1))){
                    Debug.Log("will_comsumetwospins == 1");
                    if (mFirebaseAnalytics == null)
                        launchFirebaseAnalytics(context);
                    if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("prediction_spintwo", new Bundle());
                }
                else{
                    Debug.Log("will_comsumetwospins == 0");
                }
            }
        }

    }


    /**
     * Same pattern for key will_daytworet, logging prediction_daytwo.
     */
    private void willdaytworetLogEvent(Map.Entry<String, FirebaseRemoteConfigValue> entry, Context context) {
        if(null!=entry.getKey()){
            if(entry.getKey().equals("will_daytworet")){
                String value = entry.getValue().asString();
                Debug.Log("will_daytworet:"+value);
                if(value.equals(Integer.toString(1))){
                    Debug.Log("will_daytworet == 1");
                    if (mFirebaseAnalytics == null)
                        launchFirebaseAnalytics(context);
                    if(mFirebaseAnalytics != null) mFirebaseAnalytics.logEvent("prediction_daytwo", new Bundle());
                }
                else{
                    Debug.Log("will_daytworet == 0");
                }
            }
        }

    }


    /**
     * context must be an Activity because of the casts here and in userInfo. The display name is
     * reported only when the player is or becomes signed in.
     */
    public void login2(Context context){
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient((Activity) context);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            // A failed check counts as not signed in and leads to the explicit sign-in below.
            boolean isAuthenticated = (task.isSuccessful() && task.getResult().isAuthenticated());
            Debug.Warning("isAuthenticated:"+task.isSuccessful()+","+isAuthenticated);
            if(isAuthenticated){
                userInfo(context);
            }
            else{
                // Not signed in yet: ask the player to sign in.
                gamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                    boolean signedIn = signInTask.isSuccessful() && signInTask.getResult().isAuthenticated();
                    Debug.Warning("isAuthenticated3:"+signInTask.isSuccessful()+","+signedIn);
                    // A failed or declined sign-in ends here with no callback, so the game's
                    // listener hears nothing.
                    if(signedIn){
                        Debug.Warning("gamesSignInClient sign true");
                        userInfo(context);
                    }
                });
            }
        });
    }


    /**
     * The player's display name is logged and reported through googleLoginCallback. A null
     * context or a failed lookup ends quietly.
     */
    private void userInfo(Context context){
        if(context==null) return;
        PlayersClient playersClient = PlayGames.getPlayersClient((Activity) context);
        playersClient.getCurrentPlayer().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String displayName = task.getResult().getDisplayName();
                Debug.Warning("name:"+displayName);
                FirebaseBridge.getInstance().googleLoginCallback(displayName);
            }
        });
    }

}
