/*
 * Calls onAdShow on the reward activity's listener when one is set, with any Throwable from the
 * call reported through KlevinManager instead of thrown.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class ShowCallbackRunnable implements Runnable {

    final RewardAdActivity activity;

    ShowCallbackRunnable(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            if (activity.rewardListener != null) {
                activity.rewardListener.onAdShow();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

}
