/*
 * Wires the exit dialog's negative button so that it skips and finishes the reward ad.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.ads.widget.CloseDialog;

class RewardAdHideListener implements CloseDialog.OnNegativeClickListener {

  final RewardAdActivity activity;

  RewardAdHideListener(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onNegativeClick() {
    activity.skipAndFinish();
  }
}
