// Stand-in for the ad network's reward video SDK (not served): the metrics of each load, by local request id.
package com.mbridge.msdk.foundation.same.report.metrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d {
    private static final d instance = new d();
    private final Map<String, c> metrics = new ConcurrentHashMap<>();

    public static d b() {
        return instance;
    }

    public Map<String, c> c() {
        return metrics;
    }
}
