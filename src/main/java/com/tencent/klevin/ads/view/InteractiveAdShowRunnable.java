/*
 * Forwards the ad-shown event to the interactive activity's reward listener when one is set, and
 * reports any throwable from the listener instead of rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InteractiveAdShowRunnable implements Runnable {

  final InteractiveActivity activity;

  InteractiveAdShowRunnable(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    try {
      if (activity.rewardListener != null) {
        activity.rewardListener.onAdShow();
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
