/*
 * Runs under Robolectric with no assertions, so it passes unless a call throws, and its output is
 * the printed trace. Both scenarios share one campaign list and one adapter built with true, and
 * each builds its own controller with its own unit id. The controller posts listener results to a
 * main-looper handler, so nothing prints until the looper is idled.
 */
package com.mbridge.msdk.reward.controller;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.b;
import com.mbridge.msdk.foundation.same.report.metrics.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the adapter's part: builds a controller with a listener and a handler, then drives the two
 * load listeners' success and failure calls, printing what the controller's listener receives.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardControllerExample {
    /**
     * The second argument is passed as false; the h listener only prints what it receives, and the
     * handler on the main looper is where results are delivered.
     */
    private static a_2 controller(String unitId) {
        return new a_2(unitId, false, new a_2.h() {
            @Override
            public void d(String placementId, String unitId, c metrics) {
                System.out.println("[listener] load success " + placementId + "/" + unitId + " " + metrics);
            }

            @Override
            public void a(b error, c metrics) {
                System.out.println("[listener] load failed " + error + " " + metrics);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    @Test
    public void play() {
        CopyOnWriteArrayList<CampaignEx> campaigns = new CopyOnWriteArrayList<>();
        campaigns.add(new CampaignEx("request-1", "https://cdn.example.com/template"));
        com.mbridge.msdk.reward.adapter.c adapter = new com.mbridge.msdk.reward.adapter.c(true);

        System.out.println("[adapter] template and resources both ready");
        a_2 first = controller("unit-1");
        // The template listener's string call and the resource listener's list call are the two
        // success paths; RewardLoadListenerTest shows one success is reported once both have
        // arrived.
        new a_2$d(first, campaigns.get(0), campaigns, adapter, true, 0).a("placement-1", "unit-1", "request-1", "");
        new a_2$b(first, campaigns.get(0), true, adapter, 0).a("placement-1", "unit-1", "request-1", campaigns);
        // Idling runs the posted messages, so the success line prints here and not during the two
        // calls above.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[adapter] template download fails, then the resources fail too");
        a_2 second = controller("unit-2");
        // Both failure calls carry the same error built from -1, "timeout" and the unit id, one
        // through each listener.
        new a_2$d(second, campaigns.get(0), campaigns, adapter, true, 0).a("placement-2", "request-2", new b(-1, "timeout", "unit-2"));
        new a_2$b(second, campaigns.get(0), true, adapter, 0).a(campaigns, new b(-1, "timeout", "unit-2"));
        // Runs the posted failure, which RewardLoadListenerTest shows is reported only once
        // between the two listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
