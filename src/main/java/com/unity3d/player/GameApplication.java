/*
 * Application subclass that starts Adjust attribution tracking and the AIHelp bridge at startup
 * and exposes itself through a static instance. onCreate stores the instance before initAdjust
 * runs, because the Adjust callbacks call getInstance(). Every Adjust event or session callback
 * refreshes adjustId from the Google ad id and calls pushAdjustAttributtionToClient. That method
 * builds a JSON object from the attribution plus the adid and stores it in the static userInfo.
 * The static isSendAdjust flag stops further attribution pushes once one has been stored.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnAttributionReadListener;
import com.quadarix.proxysdkandroidlibrary.aihelp.AIHelpBridge;
import com.quadarix.proxysdkandroidlibrary.util.Debug;

import org.json.JSONObject;

public class GameApplication extends Application{
    private static GameApplication context;
    /**
     * Holds the latest attribution JSON string and stays empty until the first complete push.
     */
    public static String userInfo = "";
    /**
     * Becomes true only after a JSON string reaches userInfo; from then on, pushes only refresh
     * adjustId.
     */
    private static boolean isSendAdjust;
    public String pushData = "";
    public String deeplinkData = "";
    public String adjustId = "";
    public Handler handler = null;
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Bound to the main thread's looper, so work posted to it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        initAdjust();
        initAIHelp();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load on platforms without
        // native multidex support.
        MultiDex.install(this);
    }

    public static GameApplication getInstance(){
        return context;
    }

    private void initAdjust() {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        config.setOnEventTrackingSucceededListener((AdjustEventSuccess eventSuccess) -> {
            pushAdjustAttributtionToClient("onFinishedEventTrackingSucceeded");
        });
        config.setOnEventTrackingFailedListener((AdjustEventFailure eventFailure) -> {
            Debug.Log("getAdjustAttributtion methodType::onFinishedEventTrackingFailedxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
            pushAdjustAttributtionToClient("onFinishedEventTrackingFailed");
        });
        config.setOnSessionTrackingSucceededListener((AdjustSessionSuccess sessionSuccess) -> {
            pushAdjustAttributtionToClient("setOnSessionTrackingSucceededListener");
        });


        // A failed session still refreshes adjustId and attempts an attribution push, so
        // attribution can arrive even when tracking fails.
        config.setOnSessionTrackingFailedListener((AdjustSessionFailure eventFailure) -> {
            Adjust.getGoogleAdId(getInstance(), (androidId) -> {
                if (androidId != null && !androidId.equals("")) {
                    adjustId = androidId;
                }
            });
            Debug.Log("3 setOnSessionTrackingFailedListener ");
            pushAdjustAttributtionToClient("onFinishedSessionTrackingFailed");
        });
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.initSdk(config);
        // Forwards activity resume and pause to Adjust, which needs them to track sessions.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        // A null or empty ad id leaves adjustId unchanged, so a value that was once obtained is
        // never cleared.
        Adjust.getGoogleAdId(getInstance(), (androidId) -> {
            if (androidId != null && !androidId.equals("")) {
                adjustId = androidId;
            }
        });
    }

    public void pushAdjustAttributtionToClient(String methodType) {
        Adjust.getGoogleAdId(getInstance(), (androidId) -> {
            if (androidId != null && !androidId.equals("")) {
                adjustId = androidId;
            }
        });
        Debug.Log("getAdjustAttributtion methodType::" + methodType);
        // The ad id refresh above runs even after attribution has been sent; only the JSON push is
        // skipped.
        if (isSendAdjust) {
            return;
        }
        Adjust.getAttribution(new OnAttributionReadListener() {
            @Override
            public void onAttributionRead(AdjustAttribution attribution) {
                // Returning here leaves isSendAdjust false, so the next Adjust callback tries
                // again.
                if (attribution == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    if (attribution != null) {
                        json.put("trackerToken", attribution.trackerToken);
                        json.put("trackerName", attribution.trackerName);
                        json.put("network", attribution.network);
                        json.put("campaign", attribution.campaign);
                        json.put("adgroup", attribution.adgroup);
                        json.put("creative", attribution.creative);
                        json.put("clickLabel", attribution.clickLabel);

                        // The adid is read in a nested asynchronous callback. The JSON is stored
                        // and the flag set only after the adid is put, so an exception inside
                        // leaves the flag false and allows a retry.
                        Adjust.getAdid(new OnAdidReadListener() {

                            @Override
                            public void onAdidRead(String adid) {
                                try {
                                    json.put("adid", adid);

                                    String jsonStr = json.toString();
                                    Debug.Log("getAdjustAttributtion jsonStr::" + jsonStr);
                                    callJavascriptGetAdjustAttributtion(jsonStr);
                                    isSendAdjust = true;
                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        Debug.Log("getAdjustAttributtion attribution:: is null");
                    }
                } catch (Exception e2) {
                    Debug.Log("getAdjustAttributtion json error::" + e2.getMessage());
                }
            }
        });

    }

    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }

    public boolean isApkInDebug() {
        try {
            ApplicationInfo info = getApplicationContext().getApplicationInfo();
            Debug.Log("initTa info.flags::" + info.flags);
            // Tests the FLAG_DEBUGGABLE bit, which is 0x2. For example, flags 0x3 give true and
            // 0x1 give false; any exception also returns false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            Debug.Log("initTa info.flags::error" + e.getMessage());
            return false;
        }
    }

    private void initAIHelp() {
        AIHelpBridge.getInstance().getPlugin().initialize(this);
    }

    /**
     * Only assigns the value to userInfo; nothing else is called.
     */
    static void callJavascriptGetAdjustAttributtion(String methodValue) {
        userInfo = methodValue;
    }

}
