/*
 * Exercises the rewarded-ad bridge and the analytics bridge under Robolectric. The ad SDK's double
 * is given fill with offerAd, which takes a network name and an eCPM string, and the bridge's
 * callbacks are recorded in received. waitForEvents then runs the main looper until enough events
 * arrive and checks the exact sequence. The analytics test checks its results through log lines.
 */
package com.quadarix.proxysdkandroidlibrary.tradplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.quadarix.proxysdkandroidlibrary.ta.TaBridge;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.reward.TPReward;
import com.unity3d.player.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final TradPlusListener listener = new TradPlusListener() {
        public void loadAdSuccCallback(String ecpm) {
            received.add("loaded:" + ecpm);
        }

        public void loadAdFailCallback() {
            received.add("loadFailed");
        }

        public void adEcpmCallback(String ecpm) {
            received.add("ecpm:" + ecpm);
        }

        public void clickAdCallback(String channelName) {
            received.add("click:" + channelName);
        }

        public void adRewardCallback() {
            received.add("reward");
        }

        public void closeAdCallback() {
            received.add("close");
        }
    };
    private Activity activity;
    private TradPlusBridge bridge;

    @Before
    public void startApp() {
        activity = TestHost.startApp().get();
        bridge = TradPlusBridge.getInstance();
        // startApp resets the bridge singletons, so each test initializes a fresh bridge.
        bridge.initialize(activity);
    }

    private void waitForEvents(String... events) {
        TestHost.waitFor(() -> received.size() >= events.length);
        // The whole list must match, so an extra event that arrives before this check fails the
        // test; clearing the list gives the next wait a clean start.
        assertEquals(List.of(events), received);
        received.clear();
    }

    @Test
    public void aRewardedAdLoadsShowsRewardsAndCloses() {
        bridge.setTradPlusListener(listener);
        TradPlusSdk.offerAd("Pangle", "12.5");
        bridge.createAndLoadRewardedAd(activity, "unit-reward");
        waitForEvents("loaded:12.5");
        assertTrue(bridge.isReady());

        bridge.showAd(activity, "scene-shop");
        waitForEvents("ecpm:12.5");
        // Showing uses up the loaded ad, so the bridge is not ready again until another load.
        assertFalse(bridge.isReady());
        TPReward.clickShowing();
        TPReward.closeShowing();
        // The reward is reported between the click and the close.
        waitForEvents("click:Pangle", "reward", "close");
    }

    @Test
    public void withoutFillTheLoadFailsAndNothingShows() {
        bridge.setTradPlusListener(listener);
        // Showing before any load records nothing.
        bridge.showAd(activity, "scene-shop");
        bridge.createAndLoadRewardedAd(activity, "unit-reward");
        waitForEvents("loadFailed");
        bridge.showAd(activity, "scene-shop");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bridge.isReady());
        // A show with no loaded ad sends no callback, even after the looper has run.
        assertTrue(received.isEmpty());

        TradPlusSdk.offerAd("Mintegral", "3");
        // loadAd takes no ad unit; here it loads after the earlier createAndLoadRewardedAd call.
        bridge.loadAd();
        waitForEvents("loaded:3");
    }

    @Test
    public void eventsWithoutAListenerAreOnlyDropped() {
        TradPlusSdk.offerAd("Pangle", "1");
        bridge.createAndLoadRewardedAd(activity, "unit-reward");
        // The load finishes while no listener is set; because waitForEvents demands the exact
        // list, a loaded event replayed later would fail it.
        TestHost.waitFor(bridge::isReady);
        bridge.setTradPlusListener(listener);
        bridge.showAd(activity, "scene-shop");
        waitForEvents("ecpm:1");
    }

    @Test
    public void taCallsRunInOrderAndIdentifyKeepsTheId() {
        TaBridge ta = TaBridge.getInstance();
        assertEquals("", ta.getDistinctId());
        ta.userSet("{\"vip\":1}");
        ta.track("spin", "{\"times\":3}");
        ta.identify("player-42");
        // Only the last call is awaited, yet the first two are already logged by then, so the
        // calls run in the order they were made.
        TestHost.waitFor(() -> TestHost.logged("ProxySDK:", "Android:identify=>player-42"));
        assertTrue(TestHost.logged("ProxySDK:", "Android:userSet=>{\"vip\":1}"));
        assertTrue(TestHost.logged("ProxySDK:", "Android:track=>key:spin,json{\"times\":3}"));
        assertEquals("player-42", ta.getDistinctId());
    }
}
