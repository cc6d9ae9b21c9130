/*
 * Checks what starts with the process and the launcher activity: the application singleton and its
 * handler, the SDK setups it logs, the lifecycle callbacks registered at start, and how the
 * opening intent's data URI and extras become deep-link and push data. Results are read from the
 * log, from static fields and from the bridges' getters.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsWithTheLauncherActivityAndItsSdks() throws Exception {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // getInstance hands back the very application object that Robolectric created.
        assertSame(app, GameApplication.getInstance());
        assertNotNull(app.handler);
        assertTrue(TestHost.logged("MultiDex", "Installing application"));
        // The real AIHelp SDK was called with the placeholder settings, which it refuses.
        assertTrue(TestHost.logged("ProxySDK:", "AIHelpPlugin initialize"));
        assertTrue(TestHost.logged("WarningProxySDK:", "AIHelp Dashboard"));
        // Activity resume and pause reach Adjust through the callbacks registered at start.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        // Reads the framework's private callback list by reflection and matches on its text form.
        assertTrue(callbacks.get(app).toString().contains("AdjustLifecycleCallbacks"));

        ActivityController<UnityPlayerActivity> controller = TestHost.startApp();
        // TestHost's setup() call drives the activity all the way to resumed.
        assertTrue(controller.get().isResumed());
        // The activity set up the Facebook plugin, which read the login state.
        assertTrue(TestHost.logged("ProxySDK:", "FacebookBridge isLogged:false"));
    }

    @Test
    public void adjustAttributionIsKeptForTheGame() {
        GameApplication.callJavascriptGetAdjustAttributtion("{\"network\":\"Organic\",\"adid\":\"a1\"}");
        // The attribution JSON is kept verbatim in the static userInfo field.
        assertEquals("{\"network\":\"Organic\",\"adid\":\"a1\"}", GameApplication.userInfo);
    }

    @Test
    public void pushAndDeepLinkDataComeFromTheOpeningIntent() throws Exception {
        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("beastgo://invite?code=7"));
        tap.putExtra("google.message_id", "m1");
        tap.putExtra("reward", "gems");
        ActivityController<UnityPlayerActivity> controller = TestHost.startApp(tap);
        // The opening intent's data URI becomes the deep link, and its extras, including the
        // message id, form the push data JSON.
        assertEquals("beastgo://invite?code=7", UtilsFunction.getInstance().getDeeplinkData());
        // UtilsFunction's getter leaves the data in place, since the FirebaseBridge read below
        // still sees it.
        JSONObject push = new JSONObject(UtilsFunction.getInstance().getPushData());
        assertEquals("gems", push.getString("reward"));
        assertEquals("m1", push.getString("google.message_id"));
        // getPushData hands the data out once.
        assertEquals(push.toString(), FirebaseBridge.getInstance().getPushData());
        assertEquals("", FirebaseBridge.getInstance().getPushData());

        // A new intent while the app runs replaces the deep link, and the push data reads empty
        // afterwards.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("beastgo://shop")));
        assertEquals("beastgo://shop", UtilsFunction.getInstance().getDeeplinkData());
        assertEquals("", UtilsFunction.getInstance().getPushData());
    }
}
