// Stand-in for the ad network's reward video SDK (not served): the check of one template campaign, posted
// by a_2$b; a ready adapter reports the load once, as the direct path does.
package com.mbridge.msdk.reward.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.CopyOnWriteArrayList;

class a_2$b$a implements Runnable {
    private final a_2$b listener;
    private final CopyOnWriteArrayList<CampaignEx> campaigns;
    private final String placementId;
    private final String unitId;

    a_2$b$a(a_2$b listener, CampaignEx campaign, CopyOnWriteArrayList<CampaignEx> campaigns, String placementId, String unitId, String requestId) {
        this.listener = listener;
        this.campaigns = campaigns;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    @Override
    public void run() {
        a_2 controller = listener.this$0;
        if (listener.val$d != null && listener.val$d.a(campaigns, listener.val$c, listener.val$e)
                && controller.f != null && !controller.Y) {
            controller.Y = true;
            controller.a(campaigns);
            if (listener.a != null) {
                listener.a.b(campaigns);
            }
            controller.f.d(placementId, unitId, listener.a);
        }
    }
}
