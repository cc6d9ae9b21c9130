/*
 * Looks up the Wi-Fi service through the application context and returns the MAC address string
 * from the current connection info.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Reads the Wi-Fi MAC address. Returns null without connection info.
 */
public class GetMacFunction {
    public static String apply(Context context) {
        // The application context is used instead of the given one, so a passed activity is not
        // held by the Wi-Fi service.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
