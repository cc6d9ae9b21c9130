/*
 * Drives the billing bridge through Robolectric against an in-process store double: products are
 * staged on PlayBillingService, the app and bridge are started fresh, and each listener callback
 * becomes a tagged string in received. Tests advance the paused main looper with runFor, settle
 * purchase flows with finishFlow, and read results back with take. The double's state is static,
 * so it is emptied before each test and its failure switches are reset after each one.
 */
package com.quadarix.proxysdkandroidlibrary.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayBillingService;
import com.unity3d.player.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingBridgeTest {
    private static final String SUBSCRIPTION = "cc.dordaren.beastgo.subscription1";
    /**
     * Entries are a tag plus a message, such as "complete:" followed by the purchase JSON, so
     * tests can find and remove them by prefix.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private InAppBillingBridge bridge;
    private final PurchaseListener listener = new PurchaseListener() {
        public void setupCompleteCallback() {
            received.add("setup");
        }

        public void purchaseStartCallback() {
            received.add("start");
        }

        public void purchaseCompleteCallback(String msg) {
            received.add("complete:" + msg);
        }

        public void loadProductCompleteCallback(String msg) {
            received.add("products:" + msg);
        }

        public void patchDeliveryCallback(String msg) {
            received.add("patch:" + msg);
        }

        public void consumeCompleteCallback(String msg) {
            received.add("consume:" + msg);
        }
    };

    @Before
    public void startApp() throws Exception {
        // The owned map is static and outlives a test, so it is emptied here; otherwise a purchase
        // left from an earlier test would come back as a patch.
        Field owned = PlayBillingService.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
        PlayBillingService.addProduct("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\","
                + "\"description\":\"A pile of gems\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$4.99\","
                + "\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\"}}");
        // This offer has two pricing phases, $0.99 then $9.99, and the bridge is expected to
        // report the last one.
        PlayBillingService.addProduct("{\"productId\":\"" + SUBSCRIPTION + "\",\"type\":\"subs\",\"title\":\"VIP\","
                + "\"description\":\"Daily spins\",\"subscriptionOfferDetails\":[{\"offerToken\":\"offer-1\",\"pricingPhases\":["
                + "{\"formattedPrice\":\"$0.99\",\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\"},"
                + "{\"formattedPrice\":\"$9.99\",\"priceAmountMicros\":9990000,\"priceCurrencyCode\":\"USD\"}]}]}");
        activity = TestHost.startApp().get();
        bridge = InAppBillingBridge.getInstance();
        bridge.setPurchaseListener(listener);
    }

    @After
    public void restoreStore() {
        // These switches are static, so a test that disables the feature or makes consumes fail
        // must not pass that state on to the next test.
        PlayBillingService.setFeatureSupported("bbb", true);
        PlayBillingService.setConsumeResponseCode(BillingClient.BillingResponseCode.OK);
    }

    private static void runFor(long millis) {
        // Runs the main-looper tasks that fall due within this much simulated time; a value of 0
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void setUp() {
        bridge.initialize(activity);
        // 1.1 simulated seconds lets initialization post setupCompleteCallback; removing that
        // entry leaves later checks an empty list.
        runFor(1_100);
        assertTrue(received.remove("setup"));
    }

    private String take(String prefix) {
        // Fails the test if nothing matches; otherwise removes the first match and strips the
        // prefix, so "products:[...]" gives "[...]".
        String found = received.stream().filter(s -> s.startsWith(prefix)).findFirst().orElseThrow();
        received.remove(found);
        return found.substring(prefix.length());
    }

    private JSONObject buyGems() throws Exception {
        bridge.makePurchase("gems_100", "account-7");
        runFor(100);
        assertTrue(received.remove("start"));
        // After the start callback the flow stays open until finishFlow settles it with a response
        // code.
        PlayBillingService.finishFlow(BillingClient.BillingResponseCode.OK);
        runFor(0);
        return new JSONObject(take("complete:"));
    }

    @Test
    public void productsLoadWithTheirPrices() throws Exception {
        setUp();
        bridge.loadProductList("gems_100,unknown");
        bridge.loadSubsProduct(SUBSCRIPTION);
        runFor(0);
        JSONObject gems = new JSONArray(take("products:")).getJSONObject(0);
        // Android's JSONObject keeps insertion order, so this string comparison also pins the key
        // order; "$4.99" splits into priceDollar "$" and priceNum "4.99".
        assertEquals("{\"description\":\"A pile of gems\",\"price\":\"$4.99\",\"sku\":\"gems_100\",\"title\":\"100 Gems\","
                + "\"type\":\"inapp\",\"priceNum\":\"4.99\",\"priceDollar\":\"$\",\"priceCurrencyCode\":\"USD\"}", gems.toString());
        JSONArray subs = new JSONArray(take("products:"));
        assertEquals(1, subs.length());
        // The subscription is priced by its last phase, $9.99, not by the $0.99 first phase.
        assertEquals("$9.99", subs.getJSONObject(0).getString("price"));
        assertEquals("9.99", subs.getJSONObject(0).getString("priceNum"));
    }

    @Test
    public void aPaidPurchaseIsDeliveredAndConsumed() throws Exception {
        setUp();
        JSONObject purchase = buyGems();
        assertEquals("gems_100", purchase.getString("sku"));
        assertEquals("account-7", purchase.getString("extra"));
        assertTrue(purchase.getString("orderId").startsWith("GPA."));
        // This is the text form of the OK billing result: code 0 with an empty debug message.
        assertEquals("Response Code: 0, Debug Message: ", purchase.getString("developerPayload"));

        bridge.consume("gems_100");
        runFor(0);
        assertEquals("gems_100", take("consume:"));
        assertEquals("", activity.getSharedPreferences("dordaren.preference", Context.MODE_PRIVATE).getString("gems_100", ""));
        bridge.queryAndDelivery();
        runFor(1_000);
        // Once consumed, the purchase is no longer owned, so a second of querying delivers
        // nothing.
        assertTrue(received.isEmpty());
    }

    @Test
    public void ownedPurchasesAreDeliveredAgainAfterSetup() throws Exception {
        bridge.queryAndDelivery();
        setUp();
        JSONObject purchase = buyGems();
        bridge.queryAndDelivery();
        runFor(1_000);
        // The purchase is still unconsumed, so querying delivers it again as a patch with the same
        // token.
        assertEquals(purchase.getString("token"), new JSONObject(take("patch:")).getString("token"));

        // The next start delivers it again.
        activity = TestHost.startApp().get();
        // After the restart this is a fresh bridge, and setup alone redelivers the still-owned
        // purchase.
        bridge = InAppBillingBridge.getInstance();
        bridge.setPurchaseListener(listener);
        setUp();
        assertEquals(purchase.getString("orderId"), new JSONObject(take("patch:")).getString("orderId"));
    }

    @Test
    public void purchaseErrorsComeBackAsTheirWords() throws Exception {
        bridge.initialize(activity);
        // Setup has had no looper time yet, so the purchase is refused at once.
        bridge.makePurchase("gems_100", "account-7");
        runFor(100);
        assertEquals("iab_not_setup_complete", take("complete:"));
        runFor(1_000);

        bridge.makePurchase("gems_100", "account-7");
        runFor(100);
        // USER_CANCELED maps to "canceled", and ERROR maps to "failed" with the response code
        // "6_".
        PlayBillingService.finishFlow(BillingClient.BillingResponseCode.USER_CANCELED);
        runFor(0);
        assertEquals("canceled", take("complete:"));

        bridge.makePurchase("gems_100", "account-7");
        runFor(100);
        PlayBillingService.finishFlow(BillingClient.BillingResponseCode.ERROR);
        runFor(0);
        assertEquals("failed", take("complete:"));
        assertEquals("6_", bridge.getBilingResponseCode());

        // The purchase is refused before any flow starts, so no finishFlow is needed; -2 is the
        // library's FEATURE_NOT_SUPPORTED code.
        PlayBillingService.setFeatureSupported("bbb", false);
        bridge.makePurchase("gems_100", "account-7");
        runFor(100);
        assertEquals("not_feature_type", take("complete:"));
        assertEquals("-2", bridge.getBilingResponseCode());

        // The feature is still switched off, yet network_error comes back, so the network is
        // checked first.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        bridge.makePurchase("gems_100", "account-7");
        runFor(100);
        assertEquals("network_error", take("complete:"));
    }

    @Test
    public void aFailingConsumeIsRetriedFiveTimes() throws Exception {
        setUp();
        buyGems();
        PlayBillingService.setConsumeResponseCode(BillingClient.BillingResponseCode.ERROR);
        bridge.consume("gems_100");
        // A simulated minute lets every retry run: six log lines are the first attempt plus five
        // retries, and no consume callback arrives.
        runFor(60_000);
        assertEquals(6, ShadowLog.getLogs().stream().filter(item -> item.msg.equals("onConsumeResponse, code=6")).count());
        assertTrue(received.isEmpty());
    }
}
