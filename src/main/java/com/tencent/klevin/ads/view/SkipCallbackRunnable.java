/*
 * Calls onAdSkip on the reward activity's listener when one is set, with any Throwable from the
 * call reported through KlevinManager instead of thrown.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class SkipCallbackRunnable implements Runnable {

    final RewardAdActivity activity;

    SkipCallbackRunnable(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.rewardListener != null) {
                activity.rewardListener.onAdSkip();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

}
