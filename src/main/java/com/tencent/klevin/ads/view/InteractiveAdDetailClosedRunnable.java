/*
 * Passes a detail-closed event, with the detail type captured at construction, to the interactive
 * activity's reward listener when one is set, and reports any throwable from the callback instead
 * of rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InteractiveAdDetailClosedRunnable implements Runnable {

  final InteractiveActivity activity;
  final int detailType;

  InteractiveAdDetailClosedRunnable(InteractiveActivity activity, int detailType) {
    this.activity = activity;
    this.detailType = detailType;
  }

  @Override public void run() {
    try {
      if (activity.rewardListener != null) {
        activity.rewardListener.onAdDetailClosed(detailType);
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
