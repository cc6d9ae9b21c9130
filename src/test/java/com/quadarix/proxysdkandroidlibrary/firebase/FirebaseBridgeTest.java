/*
 * Starts the app before every test, wires a FirebaseListener that records "register:",
 * "remoteConfig:" and "googleLogin:" strings, and initializes FirebaseBridge with the application,
 * waiting until Play Games logs that it is initialized. Tests then call one bridge or service
 * method and wait for the matching callback or log line. Coverage spans analytics and Crashlytics
 * setup, the install token with and without a network, remote config and its prediction events,
 * event parameters, the messaging service, and Play Games sign-in with and without a device
 * account.
 */
package com.quadarix.proxysdkandroidlibrary.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.android.gms.games.PlayGames;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.unity3d.player.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseBridgeTest {
    /**
     * Synchronized because callbacks append to it while the test thread polls it.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private Activity activity;
    private FirebaseBridge bridge;

    @Before
    public void startApp() {
        activity = TestHost.startApp().get();
        app = RuntimeEnvironment.getApplication();
        bridge = FirebaseBridge.getInstance();
        bridge.setFirebaseListener(new FirebaseListener() {
            @Override
            public void registerCallback(String token) {
                received.add("register:" + token);
            }

            @Override
            public void remoteConfigCallback(String remoteDataStr) {
                received.add("remoteConfig:" + remoteDataStr);
            }

            @Override
            public void googleLoginCallback(String data) {
                received.add("googleLogin:" + data);
            }
        });
        bridge.initialize(app);
        // Waiting on this log keeps tests from starting before initialization has finished.
        TestHost.waitFor(() -> TestHost.logged("PlayGamesSdk", "initialized"));
    }

    /**
     * Returns the text after the prefix in the first matching entry, so the list must be cleared
     * before a second call can see a newer callback.
     */
    private String waitForCallback(String prefix) {
        TestHost.waitFor(() -> received.stream().anyMatch(s -> s.startsWith(prefix)));
        return received.stream().filter(s -> s.startsWith(prefix)).findFirst().get().substring(prefix.length());
    }

    @Test
    public void initializeSetsUpAnalyticsAndCrashlytics() {
        assertTrue(TestHost.logged("FA", "Logging event: app_open {origin=AppActivity}"));
        assertTrue(TestHost.logged("FirebaseCrashlytics", "enabled: true"));
    }

    @Test
    public void registerHandsOutTheInstallToken() {
        bridge.register();
        String token = waitForCallback("register:");
        // The token is 36 characters long, and after clearing the list a second register hands out
        // the same token.
        assertEquals(36, token.length());
        received.clear();
        bridge.register();
        assertEquals(token, waitForCallback("register:"));
    }

    @Test
    public void registerWithoutNetworkFails() {
        // With no active network, register reports "failed" instead of a token.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge.register();
        assertEquals("failed", waitForCallback("register:"));
    }

    @Test
    public void remoteConfigComesBackFlatAndLogsPredictions() throws Exception {
        FirebaseRemoteConfig.publishServerValues(Map.of("will_pay", "1", "will_initial", "0",
                "will_daytworet", "1.0", "shop_color", "red"));
        bridge.loadRemoteConfig(activity);
        JSONObject values = new JSONObject(waitForCallback("remoteConfig:"));
        // All four published keys come back in one flat object, the prediction keys included.
        assertEquals(4, values.length());
        assertEquals("red", values.getString("shop_color"));
        assertTrue(TestHost.logged("FA", "Logging event: prediction_payer {}"));
        assertFalse(TestHost.logged("FA", "prediction_initial"));
        // Of the three will_ keys only will_pay with "1" logs its prediction event; "0" and "1.0"
        // log nothing.
        assertFalse(TestHost.logged("FA", "prediction_daytwo"));
    }

    @Test
    public void remoteConfigWithNothingPublishedFails() {
        FirebaseRemoteConfig.publishServerValues(Map.of());
        bridge.loadRemoteConfig(activity);
        // With nothing published the callback reports "failed".
        assertEquals("failed", waitForCallback("remoteConfig:"));
    }

    @Test
    public void eventsReachAnalyticsWithTheirParameters() {
        bridge.logEvent("spin", "{\"slot\":\"gold\",\"times\":3,\"rate\":1.5,\"big\":12345678901,\"vip\":true}");
        bridge.logEvent("open_shop", "{}");
        bridge.levelUp(7, "fox");
        // Only strings, ints and doubles become parameters: the long 12345678901 and the boolean
        // vip are missing from the logged spin event.
        TestHost.waitFor(() -> TestHost.logged("FA", "Logging event: spin {rate=1.5, slot=gold, times=3}")
                && TestHost.logged("FA", "Logging event: open_shop {}")
                && TestHost.logged("FA", "Logging event: level_up {character=fox, level=7}"));
        TestHost.waitForBridgeThreadsToEnd();
    }

    @Test
    public void messagingServiceHandsOnNewTokensAndLogsMessages() {
        CrazyFoxFirebaseMessagingService service = Robolectric.setupService(CrazyFoxFirebaseMessagingService.class);
        service.onNewToken("");
        service.onNewToken("token-2");
        assertEquals("token-2", waitForCallback("register:"));
        // The empty token is not forwarded, so "token-2" is the only entry received.
        assertEquals(1, received.size());

        Bundle push = new Bundle();
        push.putString("from", "sender-1");
        push.putString("gcm.notification.body", "Your spins are ready");
        push.putString("reward", "spins");
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(push));
        // The notification body from the data bundle is logged as MessageBody.
        assertTrue(TestHost.logged("ProxySDK:", "MessageBody:Your spins are ready"));
    }

    @Test
    public void googleLoginReportsTheSignedInPlayer() {
        PlayGames.setDeviceAccount(() -> "Ann");
        bridge.googleLogin(activity);
        // The device account's name comes back as the login data.
        assertEquals("Ann", waitForCallback("googleLogin:"));
        // Signed in now: the second login goes through isAuthenticated.
        received.clear();
        bridge.googleLogin(activity);
        assertEquals("Ann", waitForCallback("googleLogin:"));
        // The warning line shows both checks true once the player is signed in.
        assertTrue(TestHost.logged("WarningProxySDK:", "isAuthenticated:true,true"));
    }

    @Test
    public void googleLoginWithoutAnAccountOnlyLogs() {
        PlayGames.setDeviceAccount(null);
        bridge.googleLogin(activity);
        TestHost.waitFor(() -> TestHost.logged("WarningProxySDK:", "isAuthenticated3:false,false"));
        // With no device account, login only logs the failed check and no callback arrives.
        assertTrue(received.isEmpty());
    }
}
