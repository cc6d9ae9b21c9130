/*
 * Listens for the template-resource load of one reward-video request and works as the counterpart
 * of a_2$b's campaign-resource listener. Success sets V and, if U is already set, posts a_2$d$a to
 * o once, guarded by W. Failure relabels the error with the 3203 message, calls access$63300,
 * clears V and sends at most one failure report, guarded by X. That report uses metrics fetched by
 * the campaign's local request id, or a fresh c.
 */
package com.mbridge.msdk.reward.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.metrics.d;

import java.util.concurrent.CopyOnWriteArrayList;

class a_2$d implements com.mbridge.msdk.reward.adapter.b.n {
    final a_2 this$0;
    final CampaignEx val$b;
    final CopyOnWriteArrayList val$c;
    final int val$f;
    final boolean val$e;
    final com.mbridge.msdk.reward.adapter.c val$d;
    com.mbridge.msdk.foundation.same.report.metrics.c a;

    a_2$d(a_2 controller, CampaignEx campaignEx, CopyOnWriteArrayList campaigns, com.mbridge.msdk.reward.adapter.c adapter, boolean isTemplate, int index) {
        this.this$0 = controller;
        this.val$b = campaignEx;
        this.val$c = campaigns;
        this.val$d = adapter;
        this.val$e = isTemplate;
        this.val$f = index;
        this.a = (com.mbridge.msdk.foundation.same.report.metrics.c) d.b().c().get(campaignEx.getLocalRequestId());
    }

    @Override // com.mbridge.msdk.reward.adapter.b.n
    public final void a(String placementId, String unitId, String requestId, String extra) {
        this.this$0.V = true;
        a_2 controller = this.this$0;
        // Completes only if the campaign resources finished first. Otherwise a_2$b's success path
        // does the post when it sees V.
        if (controller.U && !controller.W && controller.o != null) {
            this.this$0.W = true;
            this.this$0.o.post(new a_2$d$a(this, requestId, placementId, unitId));
        }
    }

    @Override // com.mbridge.msdk.reward.adapter.b.n
    public final void a(String placementId, String requestId, com.mbridge.msdk.foundation.error.b error) {
        // The unit id comes from the error's j() object. With a null error it falls back to an
        // empty string, and null is recorded as the error.
        String unitId = error != null ? error.j().getUnitId() : "";
        if (error != null) {
            error.c("errorCode: 3203 errorMessage: tpl temp resource download failed");
        }
        a_2 controller = this.this$0;
        a_2.access$63300(controller, unitId, controller.T);
        if (this.a == null) {
            this.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
        }
        this.a.a(error);
        this.a.b(this.val$c);
        // V is cleared even when X has already blocked the report, so a later campaign success
        // cannot complete this request.
        this.this$0.V = false;
        if (this.this$0.f != null && !this.this$0.X) {
            this.this$0.X = true;
            a_2.h.access$48500(this.this$0.f, error, this.a);
        }
    }
}
