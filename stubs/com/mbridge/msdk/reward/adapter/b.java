// Stand-in for the ad network's reward video SDK (not served): the adapter's load callbacks: h for the
// campaign resources, n for the reward page template.
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.CopyOnWriteArrayList;

public class b {
    public interface h {
        void a(String placementId, String unitId, String requestId, CopyOnWriteArrayList<CampaignEx> campaigns);

        void a(CopyOnWriteArrayList<CampaignEx> campaigns, com.mbridge.msdk.foundation.error.b error);
    }

    public interface n {
        void a(String placementId, String unitId, String requestId, String extra);

        void a(String placementId, String requestId, com.mbridge.msdk.foundation.error.b error);
    }
}
