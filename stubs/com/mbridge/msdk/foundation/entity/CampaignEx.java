// Stand-in for the ad network's reward video SDK (not served): one campaign, with the template URL of its
// reward page.
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
    private final String localRequestId;
    private final RewardTemplateMode rewardTemplateMode;

    public CampaignEx(String localRequestId, String templateUrl) {
        this.localRequestId = localRequestId;
        this.rewardTemplateMode = templateUrl == null ? null : new RewardTemplateMode(templateUrl);
    }

    public String getLocalRequestId() {
        return localRequestId;
    }

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public static class RewardTemplateMode {
        private final String url;

        RewardTemplateMode(String url) {
            this.url = url;
        }

        /** The template URL. */
        public String j() {
            return url;
        }
    }
}
