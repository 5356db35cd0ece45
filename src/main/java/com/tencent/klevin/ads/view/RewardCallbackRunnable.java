/*
 * Calls onReward on the reward activity's listener when one is set, with any Throwable from the
 * call reported through KlevinManager instead of thrown.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class RewardCallbackRunnable implements Runnable {

    final RewardAdActivity activity;

    RewardCallbackRunnable(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.rewardListener != null) {
                activity.rewardListener.onReward();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

}
