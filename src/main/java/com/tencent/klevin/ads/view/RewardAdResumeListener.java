/*
 * Connects the close dialog's positive button to the reward activity. PositiveButtonClickListener
 * dismisses the dialog before it calls onPositiveClick, so the video resumes with the dialog
 * already gone.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.ads.widget.CloseDialog;

class RewardAdResumeListener implements CloseDialog.OnPositiveClickListener {

  final RewardAdActivity activity;

  RewardAdResumeListener(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPositiveClick() {
    // The positive dialog button resumes the video paused before the exit dialog was shown.
    activity.resumeVideo();
  }
}
