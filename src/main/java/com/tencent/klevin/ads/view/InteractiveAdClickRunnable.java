/*
 * Forwards an ad click to the interactive activity's reward listener when one is set, and reports
 * any throwable from the listener instead of letting it propagate.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InteractiveAdClickRunnable implements Runnable {

  final InteractiveActivity activity;

  InteractiveAdClickRunnable(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    try {
      if (activity.rewardListener != null) {
        activity.rewardListener.onAdClick();
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
