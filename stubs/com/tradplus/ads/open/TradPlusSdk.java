// Stand-in for the TradPlus ad SDK (not served on Maven Central): no ad network is reached. It
// fills a load only with an ad that a test or try offers, and plays the viewer's click and close.
package com.tradplus.ads.open;

import android.content.Context;

import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TradPlusSdk {
    private static volatile boolean inited = false;
    private static final Queue<TPAdInfo> fills = new ConcurrentLinkedQueue<>();

    public static void initSdk(Context context, String appId) {
        inited = context != null && appId != null && !appId.isEmpty();
    }

    /** The network has one ad for the next load. */
    public static void offerAd(String adSourceName, String ecpm) {
        TPAdInfo info = new TPAdInfo();
        info.adSourceName = adSourceName;
        info.ecpm = ecpm;
        fills.add(info);
    }

    /** Takes the next ad, or null: no fill. */
    public static TPAdInfo takeFill() {
        return inited ? fills.poll() : null;
    }
}
