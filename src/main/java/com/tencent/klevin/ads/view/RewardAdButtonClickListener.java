/*
 * Handles the reward ad's close button. Rapid repeat taps are ignored. When rewardSecondsLeft is
 * zero or less, the ad skips and finishes; otherwise the exit dialog opens and the video pauses
 * while it is shown.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ClickUtils;

class RewardAdButtonClickListener implements View.OnClickListener {

  final RewardAdActivity activity;

  RewardAdButtonClickListener(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    try {
      if (ClickUtils.isFastClick()) {
        return;
      }
      if (activity.rewardSecondsLeft <= 0) {
        activity.skipAndFinish();
      } else {
        activity.showExitDialog();
        activity.pauseVideo();
      }
    } catch (Throwable throwable) {
      KlevinManager.reportException(throwable);
    }
  }
}
