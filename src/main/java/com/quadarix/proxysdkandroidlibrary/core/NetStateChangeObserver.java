package com.quadarix.proxysdkandroidlibrary.core;

/**
 * Told by NetStateChangeReceiver which kind of network the device is on now.
 */
public interface NetStateChangeObserver {
    void onDisconnect();
    void onMobileConnect();
    void onWifiConnect();
}
