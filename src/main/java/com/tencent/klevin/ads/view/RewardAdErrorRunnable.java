/*
 * Delivers an error code and message, captured at construction, to the reward activity's listener
 * through onAdError when a listener is set. Any throwable from the listener is reported instead of
 * being rethrown.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class RewardAdErrorRunnable implements Runnable {

  final RewardAdActivity activity;
  final int errorCode;
  final String errorMessage;

  RewardAdErrorRunnable(RewardAdActivity activity, int errorCode, String errorMessage) {
    this.activity = activity;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  @Override
  public void run() {
    try {
      if (activity.rewardListener != null) {
        activity.rewardListener.onAdError(errorCode, errorMessage);
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
