/*
 * Runs the app start and then a game-like script against several bridges, printing each callback
 * with a "[game]" prefix and counting every print. Firebase, Facebook, billing, ads and analytics
 * are set up in turn. Their callbacks may arrive after the calls return, so at the end the test
 * runs the looper until at least twelve prints have been counted. The ad listener chains itself: a
 * load shows the ad, and the eCPM callback closes it, which in turn drives the close callback.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayBillingService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookBridge;
import com.quadarix.proxysdkandroidlibrary.facebook.FacebookListener;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseBridge;
import com.quadarix.proxysdkandroidlibrary.firebase.FirebaseListener;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.iab.PurchaseListener;
import com.quadarix.proxysdkandroidlibrary.ta.TaBridge;
import com.quadarix.proxysdkandroidlibrary.tradplus.TradPlusBridge;
import com.quadarix.proxysdkandroidlibrary.tradplus.TradPlusListener;
import com.quadarix.proxysdkandroidlibrary.util.UtilsFunction;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.reward.TPReward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the app as Android would, then plays the game's scripts: sets listeners on a few bridges,
 * calls them and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * An AtomicInteger keeps the count exact whichever thread calls print.
     */
    private final AtomicInteger callbacks = new AtomicInteger();

    private void print(String line) {
        System.out.println("[game] " + line);
        // Every print counts toward the twelve that play waits for, including the direct prints
        // made in play itself.
        callbacks.incrementAndGet();
    }

    @Test
    public void play() throws Exception {
        UnityPlayerActivity activity = TestHost.startApp().get();
        UtilsFunction tools = UtilsFunction.getInstance();
        print("app version " + tools.getAppVersion(activity) + ", language " + tools.getSystemLanguage(activity)
                + ", channel " + tools.getChannelId(activity) + ", network " + UtilsFunction.isNetworkConnected(activity));

        FirebaseBridge firebase = FirebaseBridge.getInstance();
        firebase.setFirebaseListener(new FirebaseListener() {
            public void registerCallback(String token) {
                print("firebase registerCallback " + token);
            }

            public void remoteConfigCallback(String remoteDataStr) {
                print("firebase remoteConfigCallback " + remoteDataStr);
            }

            public void googleLoginCallback(String data) {
                print("firebase googleLoginCallback " + data);
            }
        });
        // These values are published before initialize and loadRemoteConfig so that the fetch sees
        // them.
        FirebaseRemoteConfig.publishServerValues(Map.of("daily_bonus", "50", "will_pay", "1"));
        firebase.initialize(activity);
        // register waits until the Play Games SDK logs that it is initialized, and the wait runs
        // the main looper in the meantime.
        TestHost.waitFor(() -> TestHost.logged("PlayGamesSdk", "initialized"));
        firebase.register();
        firebase.loadRemoteConfig(activity);

        FacebookBridge facebook = FacebookBridge.getInstance();
        facebook.setFacebookListener(new FacebookListener() {
            public void loginCallback(String data) {
                print("facebook loginCallback " + data);
            }

            public void getRequestIdCallback(String data) {
                print("facebook getRequestIdCallback " + data);
            }

            public void shareCallback(String data) {
                print("facebook shareCallback " + data);
            }
        });
        print("facebook isFacebookLogined " + facebook.isFacebookLogined());
        facebook.getRequestId(activity);
        facebook.track(FacebookBridge.logAchieveLevelEvent, "{\"level\":\"3\"}");

        // This is the only product staged in the billing double, and its price data feeds the
        // product list callback.
        PlayBillingService.addProduct("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\",\"description\":\"A pile of gems\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$4.99\",\"priceAmountMicros\":4990000,\"priceCurrencyCode\":\"USD\"}}");
        InAppBillingBridge billing = InAppBillingBridge.getInstance();
        billing.setPurchaseListener(new PurchaseListener() {
            public void setupCompleteCallback() {
                print("billing setupCompleteCallback");
            }

            public void purchaseStartCallback() {
                print("billing purchaseStartCallback (the flow waits for the player, who does not pay here)");
            }

            public void purchaseCompleteCallback(String msg) {
                print("billing purchaseCompleteCallback " + msg);
            }

            public void loadProductCompleteCallback(String msg) {
                print("billing loadProductCompleteCallback " + msg);
            }

            public void patchDeliveryCallback(String msg) {
                print("billing patchDeliveryCallback " + msg);
            }

            public void consumeCompleteCallback(String msg) {
                print("billing consumeCompleteCallback " + msg);
            }
        });
        billing.initialize(activity);
        // One simulated second lets billing setup finish before products load and a purchase
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        billing.loadProductList("gems_100");
        // No finishFlow follows, so this purchase stays open and only its start callback is
        // printed.
        billing.makePurchase("gems_100", "player-42");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        TradPlusBridge ads = TradPlusBridge.getInstance();
        ads.setTradPlusListener(new TradPlusListener() {
            public void loadAdSuccCallback(String ecpm) {
                print("tradplus loadAdSuccCallback " + ecpm);
                // The ad is shown from inside the load callback, using the same bridge that
                // reported the load.
                ads.showAd(activity, "scene-shop");
            }

            public void loadAdFailCallback() {
                print("tradplus loadAdFailCallback");
            }

            public void adEcpmCallback(String ecpm) {
                print("tradplus adEcpmCallback " + ecpm);
                // Closing the ad from the eCPM callback drives the close callback.
                TPReward.closeShowing();
            }

            public void clickAdCallback(String channelName) {
                print("tradplus clickAdCallback " + channelName);
            }

            public void adRewardCallback() {
                print("tradplus adRewardCallback");
            }

            public void closeAdCallback() {
                print("tradplus closeAdCallback");
            }
        });
        // The bridge is initialized after the listener is set, and fill is offered before loading
        // so that the load succeeds.
        ads.initialize(activity);
        TradPlusSdk.offerAd("ExampleNetwork", "8.5");
        ads.createAndLoadRewardedAd(activity, "unit-reward");

        TaBridge.getInstance().identify("player-42");
        // Waits until at least twelve prints have been counted; the final print below runs after
        // the wait and is not needed to reach that count.
        TestHost.waitFor(() -> callbacks.get() >= 12);
        print("ta distinct id " + TaBridge.getInstance().getDistinctId());
    }
}
