/*
 * Drives FacebookBridge against an app started through TestHost, recording every FacebookListener
 * callback as a "kind:data" string. Bridge work finishes asynchronously, so checks wait through
 * TestHost.waitFor on a started activity, a listener entry or a log line, and several tests end
 * with waitForBridgeThreadsToEnd after starting background work. Coverage spans login with a
 * canceled result, the link dialog, Messenger and Facebook app shares with their three-second
 * rule, system, image and SMS shares, request ids, and the event name and one parameter for each
 * track type.
 */
package com.quadarix.proxysdkandroidlibrary.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsConstants;
import com.unity3d.player.TestHost;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {
    /**
     * Synchronized because listener callbacks append to it while the test thread polls it inside
     * waitFor.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private UnityPlayerActivity activity;
    private FacebookBridge bridge;

    @Before
    public void startApp() {
        activity = TestHost.startApp().get();
        bridge = FacebookBridge.getInstance();
        // Set again before each test on the instance getInstance returns, so every test starts
        // with a fresh received list.
        bridge.setFacebookListener(new FacebookListener() {
            @Override
            public void loginCallback(String data) {
                received.add("login:" + data);
            }

            @Override
            public void getRequestIdCallback(String data) {
                received.add("requestId:" + data);
            }

            @Override
            public void shareCallback(String data) {
                received.add("share:" + data);
            }
        });
    }

    /**
     * getNextStartedActivity consumes one recorded intent per call, so successive shares in a test
     * are read back in the order they started; the one-element array lets the lambda keep what it
     * found.
     */
    private Intent waitForStartedActivity() {
        ShadowActivity shadow = shadowOf(activity);
        Intent[] started = new Intent[1];
        TestHost.waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void loginStartsFacebookAndACanceledResultLogsOut() {
        // An expiry 3,600,000 ms, one hour, ahead makes the token still valid, so the bridge
        // reports 1 for logged in before login starts.
        AccessToken.setCurrentAccessToken(new AccessToken("old-token", "YOUR_FACEBOOK_APP_ID", "user-1",
                null, null, null, null, new Date(System.currentTimeMillis() + 3_600_000), null, null));
        assertEquals(1, bridge.isFacebookLogined());
        bridge.login(activity);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] login = new ShadowActivity.IntentForResult[1];
        TestHost.waitFor(() -> (login[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals("com.facebook.FacebookActivity", login[0].intent.getComponent().getClassName());
        // Starting login already clears the current session, so the state reads 0 as soon as
        // FacebookActivity is launched.
        assertEquals(0, bridge.isFacebookLogined());

        // A canceled result with no data produces the "canceled" login callback and leaves the
        // user logged out.
        shadow.receiveResult(login[0].intent, Activity.RESULT_CANCELED, null);
        TestHost.waitFor(() -> received.contains("login:canceled"));
        assertEquals(0, bridge.isFacebookLogined());
        TestHost.waitForBridgeThreadsToEnd();
    }

    @Test
    public void shareShowsTheLinkDialog() {
        // Title, desc and link in the JSON are enough to open the share dialog, which runs inside
        // FacebookActivity.
        bridge.share(activity, "{\"title\":\"#beastgo\",\"desc\":\"Play with me\",\"link\":\"https://example.com/invite\"}");
        Intent dialog = waitForStartedActivity();
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        TestHost.waitForBridgeThreadsToEnd();
    }

    @Test
    public void messengerShareFallsBackToTheMessengerApp() {
        // desc and link are joined with nothing between them, so the trailing space in "Play with
        // me " is what separates the two.
        bridge.shareByMessenger(activity, "{\"desc\":\"Play with me \",\"link\":\"https://example.com/invite\"}");
        Intent send = waitForStartedActivity();
        assertEquals("com.facebook.orca", send.getPackage());
        assertEquals("Play with me https://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookAppShareCountsOnlyAfterThreeSeconds() throws Exception {
        String data = "{\"desc\":\"Play with me\",\"link\":\"https://example.com/invite\"}";
        bridge.shareByFacebook(activity, data);
        TestHost.waitFor(() -> TestHost.logged("ProxySDK:", "shareByFacebook:"));
        // With no Facebook app installed the share only logs and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        bridge.shareByFacebook(activity, data);
        ShadowActivity.IntentForResult[] share = new ShadowActivity.IntentForResult[1];
        TestHost.waitFor(() -> (share[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The Facebook app share reuses the Messenger request code and joins desc and link with a
        // newline instead of a space.
        assertEquals(FacebookPlugin.REQUEST_CODE_SHARE_TO_MESSENGER, share[0].requestCode);
        assertEquals("Play with me\nhttps://example.com/invite", share[0].intent.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).receiveResult(share[0].intent, Activity.RESULT_OK, null);
        TestHost.waitFor(() -> TestHost.logged("ProxySDK:", "onActivityResult:requestCode " + FacebookPlugin.REQUEST_CODE_SHARE_TO_MESSENGER));
        // A result that comes back at once is received but does not count as a share.
        assertFalse(TestHost.logged("ProxySDK:", "messengerShareCallback:"));
        // Three seconds later the same result does count and logs the share callback.
        Thread.sleep(3_000);
        shadowOf(activity).receiveResult(share[0].intent, Activity.RESULT_OK, null);
        TestHost.waitFor(() -> TestHost.logged("ProxySDK:", "messengerShareCallback:"));
    }

    @Test
    public void systemAndSmsSharesCarryTheText() {
        bridge.shareBySystem(activity, "{\"title\":\"BeastGo\",\"desc\":\"Play \",\"link\":\"https://example.com\"}");
        Intent chooser = waitForStartedActivity();
        // The system share wraps a text/plain send intent in a chooser, so the real intent sits in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Play https://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("BeastGo", send.getStringExtra(Intent.EXTRA_SUBJECT));

        String shot = new File(activity.getExternalFilesDir(null), "shot.png").getPath();
        // With a picture path the file is sent as an image stream instead of text.
        bridge.shareBySystem(activity, "{\"desc\":\"Look\",\"picture\":\"" + shot + "\"}");
        Intent image = waitForStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        // The file under the external files directory is exposed as a content uri through the file
        // provider, with read permission granted to the receiver.
        assertEquals("content://com.dordaren.beastgo.fileProvider/external_files/shot.png",
                String.valueOf(image.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        bridge.phoneShare(activity, "{\"desc\":\"Play \",\"link\":\"https://example.com\"}");
        Intent sms = waitForStartedActivity();
        // smsto: with no number leaves the recipient for the user to pick, and the text goes into
        // the sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Play https://example.com", sms.getStringExtra("sms_body"));
    }

    @Test
    public void screenshotGoesToMessengerAndStartsTheShareClock() throws Exception {
        bridge.shareImageByMessenger(activity);
        Intent store = waitForStartedActivity();
        // Without Messenger installed the screenshot share starts an intent whose data string
        // names the Messenger package.
        assertTrue(store.getDataString().contains("com.facebook.orca"));
        Thread.sleep(3_000);
        // After three seconds a result on the Messenger request code is enough to log the share
        // callback, even though no share intent was started for result.
        shadowOf(activity).callOnActivityResult(FacebookPlugin.REQUEST_CODE_SHARE_TO_MESSENGER, Activity.RESULT_OK, null);
        TestHost.waitFor(() -> TestHost.logged("ProxySDK:", "messengerShareCallback:"));
    }

    @Test
    public void requestIdsFailWithoutTheGraphApi() {
        bridge.getRequestId(activity);
        // The request-id lookup fails in this environment and reports "failed" through the
        // listener.
        TestHost.waitFor(() -> received.contains("requestId:failed"));
    }

    /**
     * Matches a Facebook SDK app-events log line by its JSON "_eventName" and one parameter
     * fragment of that line.
     */
    private static boolean eventLogged(String name, String parameter) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.tag.equals("FacebookSDK.AppEvents")
                && item.msg.contains("\"_eventName\":\"" + name + "\"") && item.msg.contains(parameter));
    }

    @Test
    public void everyTrackTypeSendsItsEvent() {
        // Each row holds the track type, its JSON input, the expected event name and one fragment
        // that must appear; for example {"level":"12"} must log "fb_level":"12", and an empty {}
        // for ad click still logs an empty ad_type.
        String[][] cases = {
                {FacebookBridge.logAchieveLevelEvent, "{\"level\":\"12\"}", AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, "\"fb_level\":\"12\""},
                {FacebookBridge.logAdClickEvent, "{}", "AdClick", "\"ad_type\":\"\""},
                {FacebookBridge.logCompleteTutorialEvent, "{\"contentId\":\"t1\",\"success\":1}", AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, "\"fb_content_id\":\"t1\""},
                {FacebookBridge.logInitiateCheckoutEvent, "{\"numItems\":2,\"currency\":\"USD\",\"totalPrice\":\"4.99\"}", AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, "\"_valueToSum\":4.99"},
                {FacebookBridge.purchaseEvent, "{\"currency\":\"USD\",\"totalPrice\":\"9.99\",\"sku\":\"gems_100\"}", AppEventsConstants.EVENT_NAME_PURCHASED, "\"fb_order_id\":\"gems_100\""},
                {FacebookBridge.logSubscribeEvent, "{\"orderId\":\"o1\",\"currency\":\"USD\",\"price\":\"2.5\"}", AppEventsConstants.EVENT_NAME_SUBSCRIBE, "\"fb_order_id\":\"o1\""},
                {FacebookBridge.logStartTrialEvent, "{\"orderId\":\"o2\",\"price\":\"0\"}", AppEventsConstants.EVENT_NAME_START_TRIAL, "\"fb_order_id\":\"o2\""},
                {FacebookBridge.logSpendCreditsEvent, "{\"contentType\":\"spin\",\"totalValue\":\"30\"}", AppEventsConstants.EVENT_NAME_SPENT_CREDITS, "\"fb_content_type\":\"spin\""},
                {FacebookBridge.logSearchEvent, "{\"searchString\":\"fox\",\"success\":1}", AppEventsConstants.EVENT_NAME_SEARCHED, "\"fb_search_string\":\"fox\""},
                {FacebookBridge.logRateEvent, "{\"maxRatingValue\":5,\"ratingGiven\":\"4\"}", AppEventsConstants.EVENT_NAME_RATED, "\"fb_max_rating_value\":\"5\""},
                {FacebookBridge.logViewContentEvent, "{\"contentId\":\"shop\",\"currency\":\"EUR\",\"price\":\"1\"}", AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, "\"fb_currency\":\"EUR\""},
                {FacebookBridge.logCompleteRegistrationEvent, "{\"registrationMethod\":\"facebook\"}", AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, "\"fb_registration_method\":\"facebook\""},
                {FacebookBridge.logAddToWishlistEvent, "{\"contentId\":\"w1\",\"price\":\"3\"}", AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, "\"fb_content_id\":\"w1\""},
                {FacebookBridge.logAddToCartEvent, "{\"contentData\":\"c1\",\"price\":\"3\"}", AppEventsConstants.EVENT_NAME_ADDED_TO_CART, "\"fb_content\":\"c1\""},
                {FacebookBridge.logAddPaymentInfoEvent, "{}", AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, "\"fb_success\":\"0\""},
                {FacebookBridge.logUnlockAchievementEvent, "{\"description\":\"first win\"}", AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, "\"fb_description\":\"first win\""},
        };
        // The generic logEvent type is not in the table; it is only checked by its ProxySDK log
        // marker.
        bridge.track(FacebookBridge.logEvent, "{}");
        // Unparsable JSON sends nothing, which the count of exactly one achieved-level event below
        // confirms, that one coming from the table row.
        bridge.track(FacebookBridge.logAchieveLevelEvent, "not json");
        for (String[] c : cases) {
            bridge.track(c[0], c[1]);
        }
        for (String[] c : cases) {
            // Each case is awaited separately, so the order in which the events get logged does
            // not matter.
            TestHost.waitFor(() -> eventLogged(c[2], c[3]));
        }
        assertTrue(TestHost.logged("ProxySDK:", "============>logEvent"));
        assertEquals(1, ShadowLog.getLogs().stream().filter(item -> item.tag.equals("FacebookSDK.AppEvents")
                && item.msg.contains(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL)).count());
        // Waits for the bridge's background threads so none of this test's work runs on into the
        // next one.
        TestHost.waitForBridgeThreadsToEnd();
    }

    @Test
    public void trackWithAnUnparsablePriceSendsNothing() {
        // Add-to-cart without a price sends no event at all, while unlock-achievement with an
        // empty object still sends one with an empty description.
        bridge.track(FacebookBridge.logAddToCartEvent, "{\"contentData\":\"c2\"}");
        bridge.track(FacebookBridge.logUnlockAchievementEvent, "{}");
        TestHost.waitFor(() -> eventLogged(AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, "\"fb_description\":\"\""));
        // Checked only after the later track's event is seen, so the add-to-cart track has already
        // been issued by then.
        assertFalse(eventLogged(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, "c2"));
    }
}
