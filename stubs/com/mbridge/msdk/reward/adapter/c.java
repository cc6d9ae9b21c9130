// Stand-in for the ad network's reward video SDK (not served): the adapter; it answers whether the loaded
// campaigns are ready to show.
package com.mbridge.msdk.reward.adapter;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.concurrent.CopyOnWriteArrayList;

public class c {
    private final boolean ready;

    public c(boolean ready) {
        this.ready = ready;
    }

    public boolean a(CopyOnWriteArrayList<CampaignEx> campaigns, boolean isTemplate, int index) {
        return ready;
    }
}
