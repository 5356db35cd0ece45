/*
 * Click handler for the sound button, forwarding to the reward activity's toggleMute. The activity
 * owns volumeState, so this class keeps no state of its own. Exceptions go to the reporter and do
 * not reach the click dispatch.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ClickUtils;

class RewardAdSoundClickListener implements View.OnClickListener {

  final RewardAdActivity activity;

  RewardAdSoundClickListener(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    try {
      if (ClickUtils.isFastClick()) {
        return;
      }
      // Passes the current volume state to toggleMute. Fast repeated clicks are dropped before
      // this line.
      activity.toggleMute(activity.volumeState);
    } catch (Throwable throwable) {
      KlevinManager.reportException(throwable);
    }
  }
}
