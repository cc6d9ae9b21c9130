/*
 * Exercises the two load listeners of the controller a_2, a_2$b built by resourceListener and
 * a_2$d built by templateListener, all sharing one controller whose h listener records "success:"
 * and "fail:" strings. Results are posted to the main looper, so each check idles it first, and a
 * list still empty before idling shows the work was deferred. The cases cover a direct success, a
 * not-ready adapter, and success and failure reached through either listener in either order, with
 * each outcome reported only once.
 */
package com.mbridge.msdk.reward.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.error.b;
import com.mbridge.msdk.foundation.same.report.metrics.c;
import com.mbridge.msdk.reward.adapter.b.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RewardLoadListenerTest {
    /**
     * JUnit makes a new instance for every test method, so the list and the controller start empty
     * each time.
     */
    private final List<String> reports = new ArrayList<>();
    private final a_2 controller = new a_2("unit-1", false, new a_2.h() {
        @Override
        public void d(String placementId, String unitId, c metrics) {
            reports.add("success:" + placementId + "/" + unitId);
        }

        @Override
        public void a(b error, c metrics) {
            reports.add("fail:" + error);
        }
    }, new Handler(Looper.getMainLooper()));

    /**
     * Every campaign gets request id "request-1"; a null or empty url is passed through as given.
     */
    private static CopyOnWriteArrayList<CampaignEx> campaigns(String... templateUrls) {
        CopyOnWriteArrayList<CampaignEx> list = new CopyOnWriteArrayList<>();
        for (String url : templateUrls) {
            list.add(new CampaignEx("request-1", url));
        }
        return list;
    }

    /**
     * isTemplate goes to a_2$b and adapterReady to the adapter c, the one input that decides the
     * not-ready failure case.
     */
    private h resourceListener(CopyOnWriteArrayList<CampaignEx> list, boolean isTemplate, boolean adapterReady) {
        return new a_2$b(controller, list.get(0), isTemplate, new com.mbridge.msdk.reward.adapter.c(adapterReady), 0);
    }

    private a_2$d templateListener(CopyOnWriteArrayList<CampaignEx> list) {
        // The template listener always gets a ready adapter, so only the resource listener's
        // adapter varies between tests.
        return new a_2$d(controller, list.get(0), list, new com.mbridge.msdk.reward.adapter.c(true), true, 0);
    }

    /**
     * Runs everything posted to the main looper before returning the recorded reports.
     */
    private List<String> reportsAfterIdle() {
        shadowOf(Looper.getMainLooper()).idle();
        return reports;
    }

    @Test
    public void directSuccessIsReportedOnceForAllCampaigns() {
        // A null url, an empty url and one real url still yield a single success when isTemplate
        // is false.
        CopyOnWriteArrayList<CampaignEx> list = campaigns(null, "", "https://cdn/tpl?cmpt=1");
        resourceListener(list, false, true).a("placement-1", "unit-1", "request-1", list);
        assertEquals(List.of("success:placement-1/unit-1"), reportsAfterIdle());
        // The controller's S ends up equal to the whole campaign list passed in.
        assertEquals(list, controller.S);
    }

    @Test
    public void templateCampaignsAreCheckedOnTheHandlerAndReportedOnce() {
        CopyOnWriteArrayList<CampaignEx> list = campaigns("https://cdn/tpl?a=1", "https://cdn/tpl?a=2");
        resourceListener(list, false, true).a("placement-1", "unit-1", "request-1", list);
        // Nothing is reported synchronously: with template urls the check happens on the handler.
        assertEquals(List.of(), reports);
        assertEquals(List.of("success:placement-1/unit-1"), reportsAfterIdle());
    }

    @Test
    public void aNotReadyAdapterReports880015Once() {
        CopyOnWriteArrayList<CampaignEx> list = campaigns(null, null);
        resourceListener(list, false, false).a("placement-1", "unit-1", "request-1", list);
        // The expected text must match the error's toString exactly, code 880015 followed by the
        // inner code and message.
        assertEquals(List.of("fail:880015: errorCode: 3503 errorMessage: have no temp but isReady false"), reportsAfterIdle());
    }

    @Test
    public void templateSuccessPostsOnceWhicheverCallbackComesSecond() {
        CopyOnWriteArrayList<CampaignEx> list = campaigns("https://cdn/tpl");
        h resources = resourceListener(list, true, true);
        a_2$d template = templateListener(list);
        template.a("placement-1", "unit-1", "request-1", "extra");
        // The template callback alone reports nothing, even after idling.
        assertEquals(List.of(), reportsAfterIdle());
        resources.a("placement-1", "unit-1", "request-1", list);
        resources.a("placement-1", "unit-1", "request-1", list);
        template.a("placement-1", "unit-1", "request-1", "extra");
        // Two resource successes and a repeated template success together still produce exactly
        // one success.
        assertEquals(List.of("success:placement-1/unit-1"), reportsAfterIdle());
    }

    @Test
    public void downloadFailuresAreReportedOnceBetweenBothListeners() {
        CopyOnWriteArrayList<CampaignEx> list = campaigns("https://cdn/tpl");
        h resources = resourceListener(list, true, true);
        a_2$d template = templateListener(list);
        template.a("placement-1", "request-1", new b(-1, "timeout", "unit-1"));
        resources.a(list, new b(-1, "timeout", "unit-1"));
        // Both listeners fail, and the single report carries the template download message because
        // the template failure came first.
        assertEquals(List.of("fail:-1: errorCode: 3203 errorMessage: tpl temp resource download failed"), reportsAfterIdle());

        // After a failure clears U and V, a late success posts nothing.
        template.a("placement-1", "unit-1", "request-1", "extra");
        assertEquals(1, reportsAfterIdle().size());
    }

    @Test
    public void aResourceFailureFirstCarriesTheDownloadMessage() {
        CopyOnWriteArrayList<CampaignEx> list = campaigns("https://cdn/tpl");
        resourceListener(list, true, true).a(list, new b(-1, "io", "unit-1"));
        // The later template failure with a null error adds nothing, and the reported message is
        // the resource download one because that failure came first.
        templateListener(list).a("placement-1", "request-1", null);
        assertEquals(List.of("fail:-1: errorCode: 3201 errorMessage: campaign resource download failed"), reportsAfterIdle());
    }
}
