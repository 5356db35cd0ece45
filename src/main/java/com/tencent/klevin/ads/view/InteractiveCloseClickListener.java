/*
 * Handles taps on the interactive ad's close button. Rapid repeat taps are dropped, and after the
 * reward has been granted a tap skips the ad; before that, it opens the exit dialog.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ClickUtils;

class InteractiveCloseClickListener implements View.OnClickListener {

  final InteractiveActivity activity;

  InteractiveCloseClickListener(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    try {
      // Returning early here keeps a double tap from running skipAd or showExitDialog twice.
      if (ClickUtils.isFastClick()) {
        return;
      }
      if (activity.rewarded) {
        activity.skipAd();
      } else {
        activity.showExitDialog();
      }
    } catch (Throwable throwable) {
      KlevinManager.reportException(throwable);
    }
  }
}
