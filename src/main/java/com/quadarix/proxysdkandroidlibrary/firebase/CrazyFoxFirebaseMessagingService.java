/*
 * Handles Firebase Cloud Messaging callbacks for the app: incoming messages are logged, and each
 * new registration token is forwarded through FirebaseBridge to the game's listener.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quadarix.proxysdkandroidlibrary.util.Debug;

public class CrazyFoxFirebaseMessagingService extends FirebaseMessagingService {
    public CrazyFoxFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Debug.Log("From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if ( remoteMessage.getData().size() > 0) {
            scheduleJob();
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Debug.Log("MessageBody:"+remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Debug.Log("CrazyFoxFirebaseMessagingService:onNewToken:" + token);

        // This uses the same delivery path as the token that FirebasePlugin.register fetches, so
        // the listener can receive a token from either source.
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
        // No background work is scheduled.
    }

    private void sendRegistrationToServer(String token) {
        // Null or empty tokens are dropped here with no callback; non-empty ones reach
        // FirebaseListener.registerCallback on a bridge worker thread.
        if (!TextUtils.isEmpty(token)){
            FirebaseBridge.getInstance().callJavascriptRegisterCallback(token);
        }
    }
}
