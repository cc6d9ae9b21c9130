package com.quadarix.proxysdkandroidlibrary.tradplus;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Every ad operation is a no-op, and isReady always reports false.
 */
public class TradPlusPlugin {
    private static boolean isInitSucc = false;

    public void initCustomMap(String key, String value) {
    }

    public void initialize(Context context) {

    }


    public void createAndLoadRewardedAd(Context context, String appId) {
    }

    public void loadAd() {
    }

    public void showAd(Context context, String placementId) {
    }

    public void confirmUWSAd(String campaignId) {
    }

    public boolean isReady() {

        return false;
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit from the app's own ApplicationInfo. Any exception yields
     * false.
     */
    public boolean isApkInDebug(Context context) {
        boolean mIsApkDebugable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            mIsApkDebugable = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            return mIsApkDebugable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mIsApkDebugable;
    }
}
