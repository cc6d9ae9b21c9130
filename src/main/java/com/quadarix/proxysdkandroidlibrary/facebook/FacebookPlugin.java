/*
 * Connects a script layer to the Facebook SDK for login, link and image sharing, game request
 * lookup and deletion, and App Events logging. onCreate must run first: it creates the shared
 * CallbackManager, registers the login and share-dialog callbacks, starts the profile tracker,
 * refreshes the login flag and creates the static event logger. Results from SDK activities return
 * through onActivityResult, which forwards them to the CallbackManager and then applies a
 * screenshot branch and a timed share branch. Outcomes go back to the script through
 * FacebookBridge singleton calls, while plain intent-based shares and the log methods report
 * nothing back.
 */
package com.quadarix.proxysdkandroidlibrary.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;

import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds one screen's SDK state; the hosting activity must forward onCreate, onActivityResult and
 * onDestroy so the callbacks and the tracker are wired and released.
 */
public class FacebookPlugin {
    /**
     * Shared by the login callback and the share dialog, so one onActivityResult forward serves
     * both flows.
     */
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    /**
     * Set only in onCreate; login prefers it over the context argument when it is non-null.
     */
    private Activity activity;
    private ShareDialog shareDialog;
    private String shareData;
    /**
     * Used both for the Messenger image share and for the intent share to the app package, so
     * onActivityResult handles both with the same timing rule.
     */
    public static final int REQUEST_CODE_SHARE_TO_MESSENGER = 2105345;
    /**
     * Start time in milliseconds of the last timed share or screenshot; 0 means none has started,
     * which blocks the Messenger branch in onActivityResult.
     */
    private long mShareTime = 0;
    /**
     * Updated by isFacebookLogined and set to true by the login success callback.
     */
    private boolean isLoggedIn = false;
    /**
     * Static, so it is created once and shared by every instance; every log method dereferences
     * it, so initAppLog (run from onCreate) must have run first.
     */
    static private AppEventsLogger appEventsLogger;

    /**
     * Read permissions requested on every login call.
     */
    List<String> permissions = Arrays.asList("gaming_profile","gaming_user_picture", "email", "user_friends");

    public void onCreate(Activity act, Bundle savedInstanceState) {
        activity = act;
        // Turns on SDK debug output and adds request and app-event logging, so network calls and
        // logged events appear in the log.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        callbackManager = CallbackManager.Factory.create();
        // Success hands the access token string and true to the script; cancel and error both log
        // out first and send a status word with false.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Debug.Log("1 loginCallback.onSuccess");
                        AccessToken accessToken = loginResult.getAccessToken();
                        // The flag is set directly from the callback rather than through
                        // isFacebookLogined.
                        isLoggedIn =true;
                        FacebookBridge.getInstance().callJavascriptLogin(accessToken.getToken(), true);
                    }

                    @Override
                    public void onCancel() {
                        Debug.Log("LoginManager onCancel");
                        // Logging out clears any partial session so the next login attempt starts
                        // from nothing.
                        logout();
                        FacebookBridge.getInstance().callJavascriptLogin("canceled", false);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Debug.Log("LoginManager onError: " + error.toString());
                        logout();
                        FacebookBridge.getInstance().callJavascriptLogin("failed", false);

                    }
                }
        );

        // The outcome is carried only by the first string; all three branches pass true as the
        // second argument.
        FacebookCallback<Sharer.Result> shareDialogCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                FacebookBridge.getInstance().callJavascriptShare("success", true);
            }

            @Override
            public void onCancel() {
                Debug.Log("shareDialogCallback onCancel");
                FacebookBridge.getInstance().callJavascriptShare("canceled", true);
            }

            @Override
            public void onError(FacebookException error) {
                Debug.Log("shareDialogCallback onError:" + error.toString());
                FacebookBridge.getInstance().callJavascriptShare("failed", true);
            }
        };
        // Bound to the activity passed in, and its results reach shareDialogCallback only because
        // it is registered on the shared CallbackManager.
        shareDialog = new ShareDialog(act);
        shareDialog.registerCallback(callbackManager, shareDialogCallback);
        // The change handler does nothing; tracking starts only if it is not already running, so a
        // repeated onCreate does not start it twice.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };

        if (!profileTracker.isTracking()) {
            profileTracker.startTracking();
        }
        // Seeds isLoggedIn from any cached access token before any login is attempted.
        isFacebookLogined();
        // Logs the signing-certificate digests at startup; see getKeyHash.
        getKeyHash(activity);
        initAppLog(act);
    }

    /**
     * The CallbackManager is fed first so that login and share dialog results reach their
     * callbacks no matter which request code follows.
     */
    public void  onActivityResult(Activity activity,int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Debug.Log("onActivityResult:requestCode " + requestCode);
        Debug.Log("onActivityResult:resultCode " + resultCode);
        if (requestCode == UtilsFunction.REQUEST_MEDIA_SCREENSHOT) {
            // Without both success and data, the script side is still notified so it does not wait
            // forever.
            if(resultCode == Activity.RESULT_OK && data!=null) {
                mShareTime = System.currentTimeMillis();
                UtilsFunction.startScreenshot(resultCode,data);
            } else {
                UtilsFunction.callJavascriptScreenshot();
            }
        } else if (requestCode == REQUEST_CODE_SHARE_TO_MESSENGER) {
            // A share result counts only if at least 3 seconds passed since launch; for example, a
            // launch at 10000 ms with a result at 12500 ms gives 2500 and no callback, while a
            // result at 14000 gives 4000, which is 3000 or more, so the script is told true.
            if ( mShareTime != 0 && (System.currentTimeMillis() - mShareTime) >= 3 * 1000 ) {
                FacebookBridge.getInstance().callJavascriptMessengerShare(true);
            }
        }
    }

    /**
     * Pairs with the startTracking call in onCreate, so onCreate must have run before this.
     */
    public void onDestroy(){
        profileTracker.stopTracking();
    }

    /**
     * Logs out first so each call starts a fresh login with the permissions list, and the result
     * arrives later through the login callback registered in onCreate.
     */
    public void login(final Context context) {
        Debug.Log("request permission");
        logout();
        new Thread(()-> {
            // This background thread has no Looper of its own, so one is prepared before the login
            // call. The looper is quit after the call, so loop() returns and the thread ends.
            Looper.prepare();
            if (activity != null) {
                LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
            } else {
                // Reached only when onCreate never set the activity field; the context must then
                // be an Activity or the cast throws inside the thread.
                LoginManager.getInstance().logInWithReadPermissions((Activity) context, permissions);
            }
            Looper.myLooper().quitSafely();
            Looper.loop();
        }).start();

    }

    /**
     * A token counts as logged in only when it exists, has not expired and its string is not
     * blank; the result is stored in isLoggedIn as well as returned.
     */
    public boolean isFacebookLogined() {
        Debug.Log("isLogged");
        Profile.getCurrentProfile();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired() && token.getToken()!=null && token.getToken().trim().length() != 0) {
            isLoggedIn = true;
        } else {
            isLoggedIn = false;
        }
        Debug.Log("FacebookBridge isLogged:"+isLoggedIn);
        return isLoggedIn;
    }

    /**
     * Clears the SDK session only; isLoggedIn is left as it is until isFacebookLogined runs again.
     */
    public void logout() {
        Debug.Log("FacebookPlugin logout");
        LoginManager.getInstance().logOut();
    }

    /**
     * Expects JSON with title, desc and link keys; missing keys become empty strings through
     * optString.
     */
    public void share(Context context, String data){
        Debug.Log("share:" + data);
        // Kept in a field, although nothing else in this class reads it.
        shareData = data;
        try {
            JSONObject jsonObj = new JSONObject(shareData);
            String title = jsonObj.optString("title");
            String desc = jsonObj.optString("desc");
            String link = jsonObj.optString("link");
            // The title becomes the hashtag and desc becomes the quote, so the title text must be
            // in a form the hashtag builder accepts.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(title)
                            .build())
                    .setQuote(desc)
                    .build();

            // When the dialog cannot show link content, the script gets "failed" right away
            // instead of waiting for the dialog callback.
            if(ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            } else {
                FacebookBridge.getInstance().callJavascriptShare("failed", true);
            }
        } catch (Exception e) {
            // A JSON parse failure ends here with only a log line, so the script receives no share
            // result in that case.
            Debug.Log(e.getMessage());
        }
    }

    /**
     * Uses the SDK message dialog when it can show link content and otherwise sends a plain-text
     * intent to a fixed package; neither path reports back to the script.
     */
    public void shareByMessenger(Context context, String data){
        Debug.Log("shareByMessenger:" + data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            String desc = jsonObj.optString("desc");
            String link = jsonObj.optString("link");
            Uri uri = Uri.parse(link);
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(uri)
                    .setQuote(desc)
                    .build();
            if(MessageDialog.canShow(content.getClass())) {
                // The context must be an Activity for this cast to succeed.
                MessageDialog.show((Activity) context, content);
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage("com.facebook.orca");
                // desc and link are joined with no separator, so desc "Join" and link "L" give the
                // text "JoinL".
                intent.putExtra(Intent.EXTRA_TEXT, desc + link);
                // If no installed app handles this intent, startActivity throws, and the catch
                // below only logs it.
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Debug.Log(e.getMessage());
        }
    }

    /**
     * Does nothing, with no callback, when the target package is not installed; otherwise it
     * launches a text share and waits for a result.
     */
    public void shareByFacebook(Context context, String data){
        Debug.Log("shareByFacebook:" + data);
        boolean isHaveFacebook = UtilsFunction.getInstance().checkPackageExist(context, "com.facebook.katana");
        if(isHaveFacebook) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                String desc = jsonObj.optString("desc");
                // Unlike the other shares, a newline separates desc from link here.
                String shareContent = desc + '\n' + jsonObj.optString("link");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                intent.setType("text/plain");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setPackage("com.facebook.katana");

                // Recording the time just before launch makes the 3-second check in
                // onActivityResult measure from the moment the share screen opened.
                mShareTime = System.currentTimeMillis();
                ((Activity)context).startActivityForResult(intent, REQUEST_CODE_SHARE_TO_MESSENGER);
            } catch (Exception e) {
                Debug.Log(e.getMessage());
            }
        }
    }

    /**
     * Uses the current access token as stored, so a missing or expired token shows up as a
     * response error and the "failed" path.
     */
    public void getRequestId(final Context context){
        // Reads the player's pending game requests; an error reports "failed".
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error = response.getError();
                if (error != null) {
                    Debug.Log("getRequestId error" + error.toString());
                    FacebookBridge.getInstance().callJavascriptGetRequestId("failed", false);
                } else {
                    // On success the whole raw response body is passed through to the script
                    // unparsed.
                    FacebookBridge.getInstance().callJavascriptGetRequestId(response.getRawResponse(), true);
                }
            }
        });
        request.executeAsync();
    }

    public void shareImageByMessenger(Context context){
        // Shares the fixed file screenshot_image.png from the app's files directory, so a
        // screenshot must already have been saved there.
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(
                        UtilsFunction.getFileUri(context, new File(context.getFilesDir(), "/screenshot_image.png")),"image/png")
                        .build();
        // The result comes back through onActivityResult and is judged by the 3-second rule.
        mShareTime = System.currentTimeMillis();
        // The context must be an Activity; the result returns under
        // REQUEST_CODE_SHARE_TO_MESSENGER.
        MessengerUtils.INSTANCE.shareToMessenger((Activity) context, REQUEST_CODE_SHARE_TO_MESSENGER, shareToMessengerParams);

        // The script is notified right after the share screen is launched, without waiting for the
        // share result.
        UtilsFunction.callJavascriptScreenshot();

    }

    /**
     * data is used as the Graph object id to delete, and the outcome is only logged, never sent to
     * the script.
     */
    public void deleteRequestId(String data){
        GraphRequest deleteRequest = GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(),data,new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                FacebookRequestError error =response.getError();
                if(error!=null){
                    Debug.Log("deleteRequestId error"+error.toString());
                }else{
                    Debug.Log("deleteRequestId ret->"+response.getRawResponse());
                }
            }
        });
        deleteRequest.executeAsync();
    }

    /**
     * Builds one ACTION_SEND intent and lets the user pick the target app through a chooser;
     * nothing is reported back to the script.
     */
    public void shareBySystem(Context context, String data) {
        Debug.Log("shareBySystem: " + data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            String desc = jsonObj.optString("desc");
            String title = jsonObj.optString("title");
            String link = jsonObj.optString("link");
            String pic = jsonObj.optString("picture");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // optString returns "" rather than null for missing keys, so the desc and title null
            // checks always pass. Only an empty picture selects plain text. The picture goes out
            // as a FileProvider content URI that the chosen app is allowed to read.
            if(pic != null && !pic.equals("")) {
                intent.putExtra(Intent.EXTRA_STREAM, UtilsFunction.getFileUri(context, new File(pic)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            if( desc != null ){
                // The same desc-plus-link text goes into the standard text extra and into
                // sms_body, the extra that SMS apps read.
                intent.putExtra(Intent.EXTRA_TEXT, desc + link);
                intent.putExtra("sms_body", desc + link);
            }
            if(title != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            // Wrapping the intent in a chooser shows the app picker titled "Share to" each time.
            context.startActivity(Intent.createChooser(intent, "Share to"));
        } catch (Exception e) {
            Debug.Log(e.getMessage());
        }
    }

    /**
     * Logs one Base64-encoded digest for each signing certificate of this package, and returns
     * nothing.
     */
    public void getKeyHash(Context context) {
        try {
            Debug.Log("getPackageName:"+context.getPackageName());
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the Java algorithm name for SHA-1, so each digest is 20 bytes before
                // encoding.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps lines and ends with a newline, so the logged text carries a
                // trailing line break.
                Debug.Log(Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Debug.Log("name not found:"+e.toString());
        } catch (NoSuchAlgorithmException e) {
            Debug.Log("no such an algorithm::"+e.toString());
        }
    }

    private void initAppLog(Context context){
        // The null check makes later onCreate calls reuse the first logger.
        if(appEventsLogger == null){
            appEventsLogger =AppEventsLogger.newLogger(context);
        }
    }
    /**
     * Logs a custom event whose parameters come from a flat JSON object string; only string,
     * Integer and Double values are copied, and others such as booleans or nested objects are
     * skipped.
     */
    public void logEvent(String evtName,String params){
        Debug.Log("logEventExt::::::::::::::::::::::::::::::");
        Debug.Log("logEventExt evtName::"+evtName);
        Debug.Log("logEventExt params::"+params);
        Bundle bundle= new Bundle();
        // Strings of length 2 or less, such as "" or "{}", skip parsing, so the event is logged
        // with an empty bundle; '{"a":1}' has length 7 and is parsed.
        if(params.length()>2){
            try
            {
                // If parsing throws, the catch logs it and the event is still logged below with an
                // empty bundle.
                JSONObject  jsonData = new JSONObject(params);
                Iterator<String> it = jsonData.keys();
                while (it.hasNext()){
                    String keyStr = it.next();
                    Object valueobj = jsonData.get(keyStr);
                    if(valueobj instanceof String){
                        String valueStr = (String)valueobj;
                        bundle.putString(keyStr,valueStr);
                        Debug.Log("logEventExt String key::"+keyStr+" value:"+valueStr);
                    }else if(valueobj instanceof Integer){
                        int valueInt = (Integer)valueobj;
                        bundle.putInt(keyStr,valueInt);
                        Debug.Log("logEventExt Integer key::"+keyStr+" value:"+valueInt);
                    }else if(valueobj instanceof Double){
                        double valueDbl = (Double)valueobj;
                        bundle.putDouble(keyStr,valueDbl);
                        Debug.Log("logEventExt Double key::"+keyStr+" value:"+valueDbl);
                    }
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
                Debug.Log(ex.getMessage());
            }
        }
        // Runs for every input, parsed or not, so a call always produces one event.
        appEventsLogger.logEvent(evtName,bundle);
    }

    /**
     * The level is sent as a string parameter of the standard achieved-level event.
     */
    public void logAchieveLevelEvent(String level){
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL,level);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,bundle);
    }

    /**
     * A custom event named "AdClick" with a single "ad_type" string parameter.
     */
    public void logAdClickEvent(String adType){
        Bundle bundle = new Bundle();
        bundle.putString("ad_type",adType);
        appEventsLogger.logEvent("AdClick",bundle);
    }

    /**
     * success is stored as an int parameter alongside the content and its id.
     */
    public void logCompleteTutorialEvent(String contentData,String contentId,int success){
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT,contentData);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,contentId);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS,success);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,bundle);
    }

    /**
     * valueToSum must parse as a double; for example "4.99" gives 4.99 as the summed value, and
     * text that does not parse throws NumberFormatException to the caller.
     */
    public void logInitiateCheckoutEvent(String contentData,String contentId,String contentType,int numItems,int paymentInfoAvailable,String currency,String valueToSum){
        Debug.Log("FacebookPluginAndroid Plugin logInitiateCheckoutEvent::");
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT,contentData);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,contentType);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS,numItems);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE,paymentInfoAvailable);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,Double.valueOf(valueToSum), bundle);
    }

    /**
     * currencyType must be a currency code that Currency.getInstance accepts, and price must parse
     * as a double, or the call throws before anything is logged.
     */
    public void purchaseEvent(String currencyType,String price,String oid){
        Debug.Log("FacebookPluginAndroid Plugin purchaseEvent::");
        Bundle para=new Bundle();
        para.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, oid);
        para.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,currencyType);
        // The price string is also stored under the content parameter, next to the order id and
        // currency.
        para.putString(AppEventsConstants.EVENT_PARAM_CONTENT,price);
        // BigDecimal.valueOf goes through the double's string form, so "1.5" becomes exactly 1.5
        // rather than the binary expansion of the double.
        BigDecimal priceb = BigDecimal.valueOf(Double.valueOf(price));
        Currency currency = Currency.getInstance(currencyType);
        appEventsLogger.logPurchase(priceb, currency, para);
    }

    /**
     * price must parse as a double; it becomes the summed value, with the order id and currency as
     * parameters.
     */
    public void logSubscribeEvent(String oid,String currencyType,String price){
        Debug.Log("FacebookPluginAndroid Plugin logSubscribeEvent::1");
        Bundle para=new Bundle();
        para.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, oid);
        para.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,currencyType);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SUBSCRIBE,Double.valueOf(price),para);
        Debug.Log("FacebookPluginAndroid Plugin logSubscribeEvent::2");
    }

    /**
     * Same shape as logSubscribeEvent, but logged as the start-trial event.
     */
    public void logStartTrialEvent(String oid,String currencyType,String price){
        Debug.Log("FacebookPluginAndroid Plugin logStartTrialEvent::");
        Bundle para=new Bundle();
        para.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, oid);
        para.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,currencyType);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_START_TRIAL, Double.valueOf(price), para);
    }

    /**
     * totalValue must parse as a double and is logged as the summed value of the spent-credits
     * event.
     */
    public void logSpendCreditsEvent(String contentData,String contentId,String contentType,String totalValue){
        Debug.Log("FacebookPluginAndroid Plugin logSpendCreditsEvent::");
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT,contentData);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,contentType);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS,Double.valueOf(totalValue),bundle);
    }

    public void logSearchEvent(String contentType,String contentData,String contentId,String searchString,int success){
        Debug.Log("FacebookPluginAndroid Plugin logSearchEvent::");
        Bundle bundle = new Bundle();
        // The search, rate and view-content methods take the content type first, then the content
        // and its id. The checkout, cart and wishlist methods take the content first.
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT,contentData);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_SEARCH_STRING,searchString);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS,success);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_SEARCHED,bundle);
    }

    /**
     * valueToSum must parse as a double and becomes the summed value; the maximum rating is stored
     * as an int parameter.
     */
    public void logRateEvent(String contentType,String contentData,String contentId,int maxRatingValue,String valueToSum){
        Debug.Log("FacebookPluginAndroid Plugin logRateEvent::");
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT,contentData);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,contentId);
        bundle.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE,maxRatingValue);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_RATED,Double.valueOf(valueToSum), bundle);
    }

    /**
     * Logs the viewed-content event with currency and a summed value; valueToSum must parse as a
     * double.
     */
    public void logViewContentEvent(String contentType,String contentData,String contentId,String currency,String valueToSum){
        Debug.Log("FacebookPluginAndroid Plugin logViewContentEvent::");
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT,contentData);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,Double.valueOf(valueToSum),bundle);
    }

    /**
     * Only the registration method string is attached to the completed-registration event.
     */
    public void logCompleteRegistrationEvent(String registrationMethod){
        Debug.Log("FacebookPluginAndroid Plugin logCompleteRegistrationEvent::");
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD,registrationMethod);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,bundle);
    }

    /**
     * Parameter order is content, id, type, currency, then value; valueToSum must parse as a
     * double.
     */
    public void logAddToWishlistEvent(String contentData,String contentId,String contentType,String currency,String valueToSum){
        Debug.Log("FacebookPluginAndroid Plugin logAddToWishlistEvent::");
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT,contentData);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST,Double.valueOf(valueToSum),bundle);
    }

    /**
     * Same parameters and order as the wishlist method, logged as the added-to-cart event.
     */
    public void logAddToCartEvent(String contentData,String contentId,String contentType,String currency,String valueToSum){
        Debug.Log("FacebookPluginAndroid Plugin logAddToCartEvent success::");
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT,contentData);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,contentId);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,contentType);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY,currency);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,Double.valueOf(valueToSum),bundle);
    }

    /**
     * success is the only parameter, stored as an int on the added-payment-info event.
     */
    public void logAddPaymentInfoEvent(int success){
        Debug.Log("FacebookPluginAndroid Plugin logUnlockAchievementEvent::");
        Bundle bundle = new Bundle();
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS,success);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO,bundle);
    }


    /**
     * The description is attached as the standard description parameter of the
     * unlocked-achievement event.
     */
    public void logUnlockAchievementEvent(String description){
        Debug.Log("FacebookPluginAndroid Plugin logUnlockAchievementEvent description::"+description);
        Bundle parameters=new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, description);
        appEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);
    }

    /**
     * Opens the SMS composer with no recipient and desc plus link as the prefilled body; parse and
     * launch errors are only logged.
     */
    public void phoneShare(Context context, String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            String desc = jsonObj.optString("desc");
            String link = jsonObj.optString("link");

            // An empty smsto: URI lets the user choose the recipient in the SMS app.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
            intent.putExtra("sms_body", desc + link);
            context.startActivity(intent);
        } catch (Exception e) {
            Debug.Log(e.getMessage());
        }
    }

    /**
     * Builds the same SMS intent as phoneShare but takes the body directly and does not start it;
     * the caller must launch the returned intent.
     */
    public Intent sendSMS(String data) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
        intent.putExtra("sms_body", data);
        return intent;
    }
}
