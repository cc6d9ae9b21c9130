/*
 * Singleton bridge between the game side and a lazily created TradPlusPlugin for one rewarded ad.
 * Requests to create, load, show or confirm an ad are posted to the handler held by
 * GameApplication's instance and forwarded to the plugin there. The plugin's ad events come back
 * through the callJavascript methods, which post again to that handler and call the registered
 * TradPlusListener. initialize and isReady run directly on the caller's thread. When that handler
 * is null, the request or event is dropped.
 */
package com.quadarix.proxysdkandroidlibrary.tradplus;

import android.content.Context;

import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.unity3d.player.GameApplication;

public class TradPlusBridge {
    private static TradPlusBridge instance;
    private TradPlusListener tradPlusListener = null;
    private TradPlusPlugin tradPlusPlugin = null;

    public static TradPlusBridge getInstance() {
        if (instance == null) {
            instance = new TradPlusBridge();
        }
        return instance;
    }

    public boolean isSetTradPlusListener() {
        return this.tradPlusListener != null;
    }

    /**
     * Keeps only the first non-null listener, and later calls are ignored once one is set. Until
     * then, every event callback is dropped.
     */
    public void setTradPlusListener(TradPlusListener listener) {
        if (tradPlusListener == null)
            this.tradPlusListener = listener;
    }


    private TradPlusPlugin getAdsPlugin() {
        if (tradPlusPlugin == null) {
            tradPlusPlugin = new TradPlusPlugin();
        }
        return tradPlusPlugin;
    }

    /**
     * Not posted: the SDK is started synchronously on the calling thread, and the plugin is
     * created here on first use.
     */
    public void initialize(Context context) {
        if (getAdsPlugin() != null) {
            getAdsPlugin().initialize(context);
        }
    }

    /**
     * Creates a fresh ad object on the handler thread and starts loading it. loadAd, showAd and
     * isReady act on the most recent one and do nothing, or return false, before the first call.
     */
    public void createAndLoadRewardedAd(Context context, String placementId) {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {
                TradPlusPlugin p = getAdsPlugin();
                if (p != null) {
                    p.createAndLoadRewardedAd(context, placementId);
                }
            });
        }
    }

    public void loadAd() {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {
                TradPlusPlugin p = getAdsPlugin();
                if (p != null) {
                    p.loadAd();
                }
            });
        }
    }

    /**
     * The plugin casts context to Activity, so an application or service context fails with
     * ClassCastException on the handler thread.
     */
    public void showAd(Context context, String placementId) {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {
                TradPlusPlugin p = getAdsPlugin();
                if (p != null) {
                    p.showAd(context, placementId);
                }
            });
        }
    }

    public void confirmUWSAd(String campaignId) {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {
                TradPlusPlugin p = getAdsPlugin();
                if (p != null) {
                    p.confirmUWSAd(campaignId);
                }
            });
        }
    }

    /**
     * Reads readiness directly rather than through the handler, so it returns false while a posted
     * createAndLoadRewardedAd has not yet run.
     */
    public boolean isReady() {
        TradPlusPlugin p = getAdsPlugin();
        if (p != null) {
            return p.isReady();
        }
        return false;
    }

    /**
     * Called from the plugin's onAdReward. Like the other callJavascript methods, it moves to the
     * handler thread before calling the listener and drops the event if no listener is set.
     */
    public void callJavascriptAdRewardCallback() {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {
                Debug.Log("adRewardCallback");
                if (tradPlusListener != null) {
                    tradPlusListener.adRewardCallback();
                }
            });
        }
    }

    public void callJavascriptLoadAdFailCallback() {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {
                Debug.Log("loadAdFailCallback");
                if (tradPlusListener != null) {
                    tradPlusListener.loadAdFailCallback();
                }
            });
        }
    }

    public void callJavascriptCloseAdCallback() {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {
                Debug.Log("closeAdCallback");
                if (tradPlusListener != null) {
                    tradPlusListener.closeAdCallback();
                }
            });
        }
    }

    /**
     * channelName carries the ad source name of the clicked ad.
     */
    public void callJavascriptClickAdCallback(String channelName) {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {

                Debug.Log("clickAdCallback");
                if (tradPlusListener != null) {
                    tradPlusListener.clickAdCallback(channelName);
                }
            });
        }
    }

    /**
     * Fired on each impression with the ad's ecpm string, passed through unparsed.
     */
    public void callJavascriptEcpmCallback(String ecpmStr) {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {

                if (tradPlusListener != null) {
                    tradPlusListener.adEcpmCallback(ecpmStr);
                }

            });
        }
    }

    /**
     * Fired from onAdLoaded, so the listener receives the loaded ad's ecpm string rather than a
     * success flag.
     */
    public void callJavascriptAdLoaded(String ecpmStr) {
        if (null != GameApplication.getInstance().handler) {
            GameApplication.getInstance().handler.post(() -> {
                //成功加载到广告
                if (tradPlusListener != null){
                    tradPlusListener.loadAdSuccCallback(ecpmStr);
                }
            });
        }
    }
}
