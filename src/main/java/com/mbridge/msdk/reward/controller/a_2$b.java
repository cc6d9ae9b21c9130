/*
 * Listens for the campaign-resource load result of one reward-video request and reports the
 * outcome to the controller a_2. On success it sets the controller's U flag. For template requests
 * it then posts a_2$b$b to o, but only once V is also set. For other requests it checks each
 * campaign: it posts a_2$b$a for those with a usable template string, or otherwise asks the
 * adapter whether the campaigns are ready. The controller flags W, X and Y make the combined-ready
 * post, the failure report and the success report each happen at most once.
 */
package com.mbridge.msdk.reward.controller;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.metrics.d;
import com.mbridge.msdk.foundation.tools.q0;

import java.util.concurrent.CopyOnWriteArrayList;

class a_2$b implements com.mbridge.msdk.reward.adapter.b.h {
    final a_2 this$0;
    final CampaignEx val$b;
    final int val$e;
    final boolean val$c;
    final com.mbridge.msdk.reward.adapter.c val$d;
    com.mbridge.msdk.foundation.same.report.metrics.c a;

    a_2$b(a_2 controller, CampaignEx campaignEx, boolean isTemplate, com.mbridge.msdk.reward.adapter.c adapter, int index) {
        this.this$0 = controller;
        this.val$b = campaignEx;
        this.val$c = isTemplate;
        this.val$d = adapter;
        this.val$e = index;
        // Metrics are looked up through d.b().c() by the campaign's local request id. When this
        // yields null, the report paths below create a fresh c before reporting.
        this.a = (com.mbridge.msdk.foundation.same.report.metrics.c) d.b().c().get(campaignEx.getLocalRequestId());
    }

    @Override // com.mbridge.msdk.reward.adapter.b.h
    public final void a(String placementId, String unitId, String requestId, CopyOnWriteArrayList<CampaignEx> campaigns) {
        // Set before anything else so that a_2$d's success callback can see that the campaign half
        // has finished.
        this.this$0.U = true;
        if (this.val$c) {
            a_2 controller = this.this$0;
            // A template request completes only when V, set by a_2$d's success callback, is also
            // true. W lets only the callback that arrives second post the completion; if o is
            // null, nothing is posted.
            if (controller.V && !controller.W && controller.o != null) {
                this.this$0.W = true;
                this.this$0.o.post(new a_2$b$b(this, requestId, placementId, unitId, campaigns));
                return;
            }
            return;
        }
        for (CampaignEx campaignEx : campaigns) {
            // A campaign is handled here rather than posted when it is null, lacks a reward
            // template mode or a non-empty j() string, has a j() that contains "cmpt=1", or o is
            // null.
            if (campaignEx == null || campaignEx.getRewardTemplateMode() == null || TextUtils.isEmpty(campaignEx.getRewardTemplateMode().j()) || campaignEx.getRewardTemplateMode().j().contains("cmpt=1") || this.this$0.o == null) {
                com.mbridge.msdk.reward.adapter.c adapter = this.val$d;
                // The adapter judges the whole list with the template flag and index. This check
                // can repeat for several campaigns in one loop, and Y keeps the success report to
                // one.
                if (adapter != null && adapter.a(campaigns, this.val$c, this.val$e)) {
                    if (!(this.this$0.f == null || this.this$0.Y)) {
                        this.this$0.Y = true;
                        q0.a("RewardVideoController", "Cache onVideoLoadSuccessForCache");
                        this.this$0.a(campaigns);
                        com.mbridge.msdk.foundation.same.report.metrics.c metrics = this.a;
                        if (metrics != null) {
                            metrics.b(campaigns);
                        }
                        this.this$0.f.d(placementId, unitId, this.a);
                    }
                } else {
                    a_2 controller = this.this$0;
                    // The not-ready path calls access$63300 with this unit id and T, then sends at
                    // most one failure with code 880015. That failure carries S in its metrics.
                    a_2.access$63300(controller, unitId, controller.T);
                    if (this.this$0.f != null && !this.this$0.X) {
                        this.this$0.X = true;
                        com.mbridge.msdk.foundation.error.b error = com.mbridge.msdk.foundation.error.a_2.a(880015, "errorCode: 3503 errorMessage: have no temp but isReady false");
                        if (this.a == null) {
                            this.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
                        }
                        this.a.b(this.this$0.S);
                        this.a.a(error);
                        a_2.h.access$48500(this.this$0.f, error, this.a);
                    }
                }
            } else {
                // Campaigns with a usable template string go to a_2$b$a on o, together with the
                // full list and all ids.
                this.this$0.o.post(new a_2$b$a(this, campaignEx, campaigns, placementId, unitId, requestId));
            }
        }
    }

    @Override // com.mbridge.msdk.reward.adapter.b.h
    public final void a(CopyOnWriteArrayList<CampaignEx> campaigns, com.mbridge.msdk.foundation.error.b error) {
        // Clearing U stops a later template success in a_2$d from posting completion. Unlike the
        // success path, access$63300 receives h_2 rather than the unit id.
        this.this$0.U = false;
        a_2 controller = this.this$0;
        a_2.access$63300(controller, controller.h_2, controller.T);
        if (this.this$0.f != null && !this.this$0.X) {
            this.this$0.X = true;
            if (this.a == null) {
                this.a = new com.mbridge.msdk.foundation.same.report.metrics.c();
            }
            this.a.b(campaigns);
            if (error != null) {
                // The error text is overwritten with the 3201 message before it is stored in the
                // metrics. A null error is still reported, just without the text.
                error.c("errorCode: 3201 errorMessage: campaign resource download failed");
            }
            this.a.a(error);
            a_2.h.access$48500(this.this$0.f, error, this.a);
        }
    }
}
