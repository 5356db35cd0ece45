/*
 * Holds the reward ad settings. The Builder writes straight into one request object, so every
 * build call returns that same instance, and later setter calls on the builder still change a
 * request already built.
 */
package com.tencent.klevin.ads.ad;

/**
 * 激励广告请求：广告位，发奖励的观看秒数（0 为看完整个视频），奖励的触发方式（随曝光监测报出），是否静音开始。
 */
public class RewardAdRequest extends AdRequest {
    /**
     * Used when the builder never sets a trigger. RewardAd.show passes it to the ad page unchanged
     * as the adRewardTrigger extra.
     */
    private int rewardTrigger = 5;
    private int rewardTime;
    private boolean autoMute;

    public int getRewardTrigger() {
        return rewardTrigger;
    }

    public int getRewardTime() {
        return rewardTime;
    }

    public boolean isAutoMute() {
        return autoMute;
    }

    public static class Builder {
        private final RewardAdRequest request = new RewardAdRequest();

        public Builder setPosId(long posId) {
            request.posId = posId;
            return this;
        }

        public Builder setRewardTrigger(int rewardTrigger) {
            request.rewardTrigger = rewardTrigger;
            return this;
        }

        public Builder setRewardTime(int seconds) {
            request.rewardTime = seconds;
            return this;
        }

        public Builder setAutoMute(boolean autoMute) {
            request.autoMute = autoMute;
            return this;
        }

        public RewardAdRequest build() {
            return request;
        }
    }
}
