/*
 * Holds one TPReward and creates it with a listener that turns each of six SDK ad events into a
 * TradPlusBridge callback. Load, show and readiness checks are forwarded to that object. Each
 * createAndLoadRewardedAd replaces the previous ad object, so later calls act on the newest one.
 * SDK startup and a debuggable-build check are separate helpers.
 */
package com.quadarix.proxysdkandroidlibrary.tradplus;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

/**
 * Wraps one TradPlus rewarded ad for TradPlusBridge; every ad event goes to the bridge's
 * callbacks.
 */
public class TradPlusPlugin {
    private static boolean isInitSucc = false;
    // Placeholder: the TradPlus app id of the dashboard goes here.
    private static final String APP_ID = "YOUR_TRADPLUS_APP_ID";
    private TPReward mTPReward = null;

    public void initCustomMap(String key, String value) {
    }

    /**
     * Starts the TradPlus SDK with the app id on the calling thread.
     */
    public void initialize(Context context) {
        Debug.Log("TradPlusPlugin initialize");
        TradPlusSdk.initSdk(context, APP_ID);
    }


    public void createAndLoadRewardedAd(Context context, String placementId) {
        Debug.Log("TradPlusPlugin createAndLoadRewardedAd:" + placementId);
        mTPReward = new TPReward(context, placementId);
        // The listener is attached before loadAd so that load results reach the bridge.
        mTPReward.setAdListener(new RewardAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                // The ecpm field goes to the loaded callback here, while on impression the same
                // field goes to the ecpm callback.
                TradPlusBridge.getInstance().callJavascriptAdLoaded(tpAdInfo.ecpm);
            }

            @Override
            public void onAdFailed(TPAdError tpAdError) {
                Debug.Log("TradPlusPlugin onAdFailed:" + tpAdError.getErrorCode() + "," + tpAdError.getErrorMsg());
                TradPlusBridge.getInstance().callJavascriptLoadAdFailCallback();
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                TradPlusBridge.getInstance().callJavascriptEcpmCallback(tpAdInfo.ecpm);
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                // adSourceName is passed on as the click's channel name.
                TradPlusBridge.getInstance().callJavascriptClickAdCallback(tpAdInfo.adSourceName);
            }

            @Override
            public void onAdReward(TPAdInfo tpAdInfo) {
                TradPlusBridge.getInstance().callJavascriptAdRewardCallback();
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                TradPlusBridge.getInstance().callJavascriptCloseAdCallback();
            }
        });
        mTPReward.loadAd();
    }

    public void loadAd() {
        if (mTPReward != null) {
            mTPReward.loadAd();
        }
    }

    public void showAd(Context context, String placementId) {
        if (mTPReward != null) {
            // context must be an Activity, or the cast throws ClassCastException. Nothing happens
            // before createAndLoadRewardedAd has run.
            mTPReward.showAd((Activity) context, placementId);
        }
    }

    public void confirmUWSAd(String campaignId) {
    }

    public boolean isReady() {

        // False both when no ad object exists yet and when the current one has not finished
        // loading.
        return mTPReward != null && mTPReward.isReady();
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the app's flags, so flags with that bit set give true. Any
     * exception, such as one from a null context, yields false.
     */
    public boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
