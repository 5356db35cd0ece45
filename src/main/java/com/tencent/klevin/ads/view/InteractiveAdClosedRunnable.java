/*
 * Forwards the ad-closed event to the interactive activity's reward listener when one is set, and
 * reports any throwable from the listener instead of rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InteractiveAdClosedRunnable implements Runnable {

  final InteractiveActivity activity;

  InteractiveAdClosedRunnable(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    try {
      if (activity.rewardListener != null) {
        activity.rewardListener.onAdClosed();
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
