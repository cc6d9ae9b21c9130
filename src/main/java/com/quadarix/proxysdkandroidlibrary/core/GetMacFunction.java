package com.quadarix.proxysdkandroidlibrary.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

/**
 * Reads the Wi-Fi MAC address. Returns null when it cannot be read.
 */
public class GetMacFunction {
    public static String apply(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            Debug.Log("GetMacFunction:" + e.getMessage());
            return null;
        }
    }
}
