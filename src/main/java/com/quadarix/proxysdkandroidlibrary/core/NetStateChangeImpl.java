/*
 * Forwards each network state change it observes to the listener held by UtilsFunction, as one of
 * three fixed string codes, by posting the delivery through the handler on GameApplication.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import com.quadarix.proxysdkandroidlibrary.util.Debug;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;
import com.unity3d.player.GameApplication;

public class NetStateChangeImpl implements NetStateChangeObserver {

    /**
     * These three codes are the only values passed to netStateChange, one per callback below.
     */
    public static String NATIVE_NET_DISCONNECT = "NATIVE_NET_DISCONNECT";

    public static String NATIVE_NET_MOBILE_CONNECT = "NATIVE_NET_MOBILE_CONNECT";

    public static String NATIVE_NET_WIFI_CONNECT = "NATIVE_NET_WIFI_CONNECT";

    @Override
    public void onDisconnect() {
        Debug.Log("断开连接");
        // If the application's handler is not set yet, the change is logged and then dropped; it
        // is not queued for later.
        if(GameApplication.getInstance().handler != null) {
            GameApplication.getInstance().handler.post(() -> {
                // The listener is read when the posted task runs, not when the change happens, so
                // a listener set in between still receives it.
                if(UtilsFunction.getInstance().nativeToolListener != null) {
                    UtilsFunction.getInstance().nativeToolListener.netStateChange(NATIVE_NET_DISCONNECT);
                }
            });
        }
    }

    @Override
    public void onMobileConnect() {
        Debug.Log("4G连接");
        if(GameApplication.getInstance().handler != null) {
            GameApplication.getInstance().handler.post(() -> {
                if(UtilsFunction.getInstance().nativeToolListener != null) {
                    UtilsFunction.getInstance().nativeToolListener.netStateChange(NATIVE_NET_MOBILE_CONNECT);
                }
            });
        }
    }

    @Override
    public void onWifiConnect() {
        Debug.Log("WIFI连接");
        if(GameApplication.getInstance().handler != null) {
            GameApplication.getInstance().handler.post(() -> {
                if(UtilsFunction.getInstance().nativeToolListener != null) {
                    UtilsFunction.getInstance().nativeToolListener.netStateChange(NATIVE_NET_WIFI_CONNECT);
                }
            });
        }
    }
}
