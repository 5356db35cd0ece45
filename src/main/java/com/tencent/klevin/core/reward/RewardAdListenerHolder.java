/*
 * One static listener slot shared between the screens that need it. Every access is synchronized.
 * setListener overwrites any earlier listener, and after clearListener, getListener returns null.
 */
package com.tencent.klevin.core.reward;

import com.tencent.klevin.ads.ad.RewardAd;

/** 把接入方的激励广告 listener 交给打开的激励视频页或试玩页。 */
public final class RewardAdListenerHolder {
    private static RewardAd.RewardAdListener listener;

    private RewardAdListenerHolder() {
    }

    public static synchronized void setListener(RewardAd.RewardAdListener adListener) {
        listener = adListener;
    }

    public static synchronized RewardAd.RewardAdListener getListener() {
        return listener;
    }

    public static synchronized void clearListener() {
        listener = null;
    }
}
