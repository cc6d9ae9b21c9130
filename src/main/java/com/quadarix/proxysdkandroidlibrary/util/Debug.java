/*
 * Writes debug and warning messages to the Android log under two fixed tags.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import android.util.Log;

public class Debug {
    public static void Log(String log) {
        Log.d("ProxySDK:", log);
    }

    public static void Warning(String warning) {
        Log.w("WarningProxySDK:", warning);
    }
}
