// Stand-in for the TradPlus ad SDK's rewarded ad: loads from TradPlusSdk's fills, shows the
// loaded ad once.
package com.tradplus.ads.open.reward;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

public class TPReward {
    private static TPReward showing;
    private final String adUnitId;
    private RewardAdListener listener;
    private TPAdInfo loadedAd;
    private TPAdInfo shownAd;

    public TPReward(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        TPAdInfo ad = TradPlusSdk.takeFill();
        if (ad == null) {
            listener.onAdFailed(new TPAdError(TPAdError.NO_FILL, "no fill for " + adUnitId));
            return;
        }
        loadedAd = ad;
        listener.onAdLoaded(ad);
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /** Shows the loaded ad; without one nothing is shown. */
    public void showAd(Activity activity, String sceneId) {
        if (loadedAd == null) {
            return;
        }
        shownAd = loadedAd;
        loadedAd = null;
        showing = this;
        listener.onAdImpression(shownAd);
    }

    /** The viewer clicks the ad on screen. */
    public static void clickShowing() {
        if (showing != null) {
            showing.listener.onAdClicked(showing.shownAd);
        }
    }

    /** The viewer watches the ad on screen to its end and closes it. */
    public static void closeShowing() {
        if (showing != null) {
            TPReward reward = showing;
            showing = null;
            reward.listener.onAdReward(reward.shownAd);
            reward.listener.onAdClosed(reward.shownAd);
        }
    }
}
