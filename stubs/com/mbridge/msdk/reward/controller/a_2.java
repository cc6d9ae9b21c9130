// Stand-in for the ad network's reward video SDK (not served): the reward video controller, with the flags
// and fields its load listeners use, and h, the listener it reports loads to.
package com.mbridge.msdk.reward.controller;

import android.os.Handler;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.same.report.metrics.c;
import com.mbridge.msdk.foundation.tools.q0;

import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    volatile boolean U;
    volatile boolean V;
    volatile boolean W;
    volatile boolean X;
    volatile boolean Y;
    final String h_2;
    final boolean T;
    final h f;
    final Handler o;
    CopyOnWriteArrayList<CampaignEx> S = new CopyOnWriteArrayList<>();

    public a_2(String unitId, boolean isBid, h listener, Handler handler) {
        this.h_2 = unitId;
        this.T = isBid;
        this.f = listener;
        this.o = handler;
    }

    /** Keeps the campaigns that are ready to show. */
    void a(CopyOnWriteArrayList<CampaignEx> campaigns) {
        S = campaigns;
    }

    /** Ends the load of a unit. */
    static void access$63300(a_2 controller, String unitId, boolean isBid) {
        q0.a("RewardVideoController", "load ended unitId=" + unitId + " isBid=" + isBid);
    }

    public static class h {
        public void d(String placementId, String unitId, c metrics) {
            q0.a("RewardVideoController", "onVideoLoadSuccess " + placementId + " " + unitId + " " + metrics);
        }

        public void a(com.mbridge.msdk.foundation.error.b error, c metrics) {
            q0.a("RewardVideoController", "onVideoLoadFail " + error + " " + metrics);
        }

        static void access$48500(h listener, com.mbridge.msdk.foundation.error.b error, c metrics) {
            listener.a(error, metrics);
        }
    }
}
