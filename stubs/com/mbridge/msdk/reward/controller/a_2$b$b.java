// Stand-in for the ad network's reward video SDK (not served): the template success, posted once by a_2$b.
package com.mbridge.msdk.reward.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.CopyOnWriteArrayList;

class a_2$b$b implements Runnable {
    private final a_2$b listener;
    private final String placementId;
    private final String unitId;
    private final CopyOnWriteArrayList<CampaignEx> campaigns;

    a_2$b$b(a_2$b listener, String requestId, String placementId, String unitId, CopyOnWriteArrayList<CampaignEx> campaigns) {
        this.listener = listener;
        this.placementId = placementId;
        this.unitId = unitId;
        this.campaigns = campaigns;
    }

    @Override
    public void run() {
        a_2 controller = listener.this$0;
        if (controller.f == null) {
            return;
        }
        controller.a(campaigns);
        controller.f.d(placementId, unitId, listener.a);
    }
}
