/*
 * Notifies the reward listener that the reward is earned, when a listener is set, then updates the
 * close-tip label whether or not a listener exists; throwables are reported.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InteractiveRewardRunnable implements Runnable {

  final InteractiveActivity activity;

  InteractiveRewardRunnable(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    try {
      if (activity.rewardListener != null) {
        activity.rewardListener.onReward();
      }
      activity.closeTipView.setText("激励已发放");
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
