/*
 * Delivers an error code and message, captured when the runnable is built, to the interactive
 * activity's reward listener through onAdError when a listener is set. Any throwable from the
 * listener is reported instead of being rethrown.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InteractiveAdErrorRunnable implements Runnable {

  final InteractiveActivity activity;
  final int errorCode;
  final String errorMessage;

  InteractiveAdErrorRunnable(InteractiveActivity activity, int errorCode, String errorMessage) {
    this.activity = activity;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  @Override public void run() {
    try {
      if (activity.rewardListener != null) {
        activity.rewardListener.onAdError(errorCode, errorMessage);
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
