/*
 * Reads the active network from ConnectivityManager on every connectivity broadcast, logs it, and
 * maps it to a disconnect, Wi-Fi or mobile call on this receiver's own NetStateChangeImpl
 * observer.
 */
package com.quadarix.proxysdkandroidlibrary.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadarix.proxysdkandroidlibrary.util.Debug;

/**
 * Turns each connectivity change into one NetStateChangeObserver call. Registered by the activity
 * while it lives.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    /**
     * Each receiver instance gets its own observer, so a receiver created anew in a later onCreate
     * starts with a fresh one.
     */
    private final NetStateChangeObserver observer = new NetStateChangeImpl();

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        Debug.Log("NetStateChangeReceiver:" + info);
        // A null active network means nothing is up, and a network that exists but is not yet
        // connected also counts as a disconnect.
        if (info == null || !info.isConnected()) {
            observer.onDisconnect();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            observer.onWifiConnect();
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Connected networks of any other type reach none of the three observer calls.
            observer.onMobileConnect();
        }
    }
}
