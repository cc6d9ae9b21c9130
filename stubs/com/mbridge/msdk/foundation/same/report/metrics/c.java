// Stand-in for the ad network's reward video SDK (not served): the metrics of one load: its campaigns and
// its error.
package com.mbridge.msdk.foundation.same.report.metrics;

import com.mbridge.msdk.foundation.error.b;

import java.util.List;

public class c {
    private List<?> campaigns;
    private b error;

    public void b(List<?> campaigns) {
        this.campaigns = campaigns;
    }

    public void a(b error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "metrics{campaigns=" + (campaigns == null ? 0 : campaigns.size()) + ", error=" + error + "}";
    }
}
