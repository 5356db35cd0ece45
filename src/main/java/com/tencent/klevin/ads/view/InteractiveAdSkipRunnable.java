/*
 * Forwards the ad-skip event to the interactive activity's reward listener when one is set, and
 * reports any throwable from the listener instead of rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InteractiveAdSkipRunnable implements Runnable {

  final InteractiveActivity activity;

  InteractiveAdSkipRunnable(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    try {
      if (activity.rewardListener != null) {
        activity.rewardListener.onAdSkip();
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
