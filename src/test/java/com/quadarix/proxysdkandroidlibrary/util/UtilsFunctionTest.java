/*
 * Checks the device and app helpers on UtilsFunction under Robolectric by shaping the emulated
 * system first: the active network, Wi-Fi info, installed packages, manifest meta-data, resource
 * qualifiers and the default time zone. Callbacks to the native tool listener are recorded in
 * received, and results from posted or threaded work are awaited with TestHost.waitFor. The
 * default time zone is JVM-wide, so it is put back after each test.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.quadarix.proxysdkandroidlibrary.core.NativeToolListener;
import com.quadarix.proxysdkandroidlibrary.core.NetStateChangeImpl;
import com.unity3d.player.TestHost;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilsFunctionTest {
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * halfwayLink entries carry a prefix while network states are recorded bare, so the network
     * test can compare the list directly with the state constants.
     */
    private final NativeToolListener listener = new NativeToolListener() {
        @Override
        public void halfwayLink(String url) {
            received.add("halfwayLink:" + url);
        }

        @Override
        public void netStateChange(String state) {
            received.add(state);
        }
    };
    private final TimeZone defaultZone = TimeZone.getDefault();
    private Application app;
    private UtilsFunction utils;
    private ActivityController<UnityPlayerActivity> controller;

    @Before
    public void startApp() {
        // The controller is kept so that a test can pause, stop and destroy the activity.
        controller = TestHost.startApp();
        app = RuntimeEnvironment.getApplication();
        utils = UtilsFunction.getInstance();
        utils.setListener(listener);
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(defaultZone);
    }

    private void setNetwork(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null value leaves no active network; any other value installs a connected network of
        // that type.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void deviceFacts() {
        assertEquals("2.9.8.0", utils.getAppVersion(app));
        // getUDID returns ANDROID_ID as stored in Settings.Secure.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", utils.getUDID(app));
        // Without the meta-data override made in channelIsTheTrimmedManifestValue, the manifest's
        // channel value is returned.
        assertEquals("google", utils.getChannelId(app));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        // The MAC address comes from the Wi-Fi manager's connection info.
        assertEquals("02:11:22:33:44:55", utils.getMacAddress(app));

        // A file under getFilesDir maps to a content URI made of the authority, then "/files/",
        // then the file name.
        assertEquals("content://com.dordaren.beastgo.fileProvider/files/screenshot_image.png",
                UtilsFunction.getFileUri(app, new File(app.getFilesDir(), "screenshot_image.png")).toString());
    }

    @Test
    public void networkConnectedFollowsTheActiveNetwork() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertTrue(UtilsFunction.isNetworkConnected(app));
        setNetwork(null);
        assertFalse(UtilsFunction.isNetworkConnected(app));
    }

    @Test
    public void packageExistsOnlyWhenInstalled() {
        // An empty name and an uninstalled package both answer false; it answers true only after
        // installPackage.
        assertFalse(utils.checkPackageExist(app, ""));
        assertFalse(utils.checkPackageExist(app, "com.facebook.katana"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertTrue(utils.checkPackageExist(app, "com.facebook.katana"));
    }

    @Test
    public void channelIsTheTrimmedManifestValue() {
        Bundle metaData = new Bundle();
        metaData.putString("CHANNEL", " huawei ");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // Spaces around the meta-data value are trimmed away.
        assertEquals("huawei", utils.getChannelId(app));
    }

    @Test
    public void languageMapsScriptsAndLegacyCodes() {
        RuntimeEnvironment.setQualifiers("b+zh+Hant+TW");
        // The answer is language, country and a third field: for zh-Hant-TW it is "zh,TW,TW" and
        // for nb-NO "nb,NO,NO", but for en-US the third field is "EN" rather than the country.
        assertEquals("zh,TW,TW", utils.getSystemLanguage(app));
        RuntimeEnvironment.setQualifiers("nb-rNO");
        assertEquals("nb,NO,NO", utils.getSystemLanguage(app));
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals("en,US,EN", utils.getSystemLanguage(app));
    }

    @Test
    public void timeZoneIsWholeHoursOfTheRawOffset() {
        // The raw offset is given in whole hours with the fraction dropped: GMT+05:30 is 5.5 hours
        // and gives "5", and GMT-03:00 gives "-3".
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        assertEquals("5", utils.getTimeZone(app));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
        assertEquals("-3", utils.getTimeZone(app));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        assertEquals("0", utils.getTimeZone(app));
    }

    @Test
    public void halfwayLinkReachesTheListener() {
        utils.halfwayLink("https://example.com/halfway");
        // The test waits for the entry, since it need not be recorded before halfwayLink returns.
        TestHost.waitFor(() -> received.contains("halfwayLink:https://example.com/halfway"));
    }

    @Test
    public void googlePlayOpensTheStoreAppElseTheWebPage() {
        utils.openGooglePlay(app, "com.dordaren.board.beastgo");
        Intent store = shadowOf(app).getNextStartedActivity();
        // The first intent targets the store app by package with a market URI.
        assertEquals("market://details?id=com.dordaren.board.beastgo", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Without the store app, only a browser can take the link.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dordaren.board.beastgo"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent that nothing resolves fails, so the store
        // intent can no longer start and the browser's https intent is the one started.
        shadowOf(app).checkActivities(true);
        utils.openGooglePlay(app, "com.dordaren.board.beastgo");
        assertEquals(web.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void copyTextFillsTheClipboard() {
        utils.copyText(app, "invite code 42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Polls until the primary clip holds the exact text, then waits for the bridge's worker
        // threads so that none outlives the test.
        TestHost.waitFor(() -> clipboard.hasPrimaryClip()
                && "invite code 42".contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText()));
        TestHost.waitForBridgeThreadsToEnd();
    }

    @Test
    public void networkChangesReachTheListenerWhileTheActivityLives() {
        Integer[] networks = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, null};
        for (int i = 0; i < networks.length; i++) {
            setNetwork(networks[i]);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // An effectively final copy of i for the lambda; each broadcast must add exactly one
            // state before the next one is sent.
            int count = i + 1;
            TestHost.waitFor(() -> received.size() == count);
        }
        assertEquals(List.of(NetStateChangeImpl.NATIVE_NET_WIFI_CONNECT, NetStateChangeImpl.NATIVE_NET_MOBILE_CONNECT,
                NetStateChangeImpl.NATIVE_NET_DISCONNECT), received);

        // After destroy the broadcast no longer reaches the listener, so the count stays at three.
        controller.pause().stop().destroy();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, received.size());
    }
}
