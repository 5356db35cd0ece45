/*
 * Forwards an ad click to the reward activity's listener if one is set; any Throwable from the
 * listener is reported through KlevinManager rather than propagated to the caller.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class ClickNotifyRunnable implements Runnable {

    final RewardAdActivity activity;

    ClickNotifyRunnable(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.rewardListener != null) {
                activity.rewardListener.onAdClick();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

}
