/*
 * Registers the network receiver in onCreate and unregisters it in onDestroy, so the field must be
 * set before the activity is destroyed. Intent data goes into the deeplinkData and pushData fields
 * of the instance GameApplication.getInstance returns, both for the launching intent and for any
 * intent delivered later through onNewIntent. A later intent overwrites a field only when it
 * carries that kind of data.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.quadarix.proxysdkandroidlibrary.core.NetStateChangeReceiver;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookBridge;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.util.Debug;

import org.json.JSONObject;

/**
 * The launcher activity. It hands its lifecycle and results to the bridges that need an activity,
 * keeps the push and deep-link data of the intent that opened it, and watches the network while
 * it lives.
 */
public class UnityPlayerActivity extends Activity {
    private NetStateChangeReceiver netStateChangeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookBridge.getInstance().getPlugin().onCreate(this, savedInstanceState);
        readIntentData(getIntent());
        netStateChangeReceiver = new NetStateChangeReceiver();
        // Registered with this activity as the context, so it has to be unregistered before the
        // activity goes away, which onDestroy does.
        registerReceiver(netStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // launched the activity.
        setIntent(intent);
        readIntentData(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to both Facebook and Firebase, whatever its request code.
        FacebookBridge.getInstance().getPlugin().onActivityResult(this, requestCode, resultCode, data);
        FirebaseBridge.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the bridges are torn down; unregisterReceiver throws
        // IllegalArgumentException if this receiver was never registered or was already removed.
        unregisterReceiver(netStateChangeReceiver);
        FacebookBridge.getInstance().getPlugin().onDestroy();
        InAppBillingBridge.getInstance().onDestroy();
        super.onDestroy();
    }

    /**
     * A deep link is the intent's data string; a notification tap's extras become the push data
     * as one JSON object.
     */
    private void readIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        GameApplication app = GameApplication.getInstance();
        // Only a present data string is stored, so an intent without a deep link leaves an earlier
        // deep link in place.
        if (intent.getDataString() != null) {
            app.deeplinkData = intent.getDataString();
        }
        Bundle extras = intent.getExtras();
        // An empty extras bundle leaves pushData as it was; a non-empty one replaces it whole, not
        // merged with earlier push data.
        if (extras != null && !extras.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                for (String key : extras.keySet()) {
                    // Each value is stringified, so an int extra 5 under key "n" becomes {"n":"5"}
                    // and a null value becomes the string "null".
                    json.put(key, String.valueOf(extras.get(key)));
                }
                app.pushData = json.toString();
            } catch (Exception e) {
                Debug.Log("readIntentData:" + e.getMessage());
            }
        }
        Debug.Log("deeplinkData:" + app.deeplinkData + ", pushData:" + app.pushData);
    }
}
