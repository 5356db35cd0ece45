/*
 * Toggles the interactive page's sound using the activity's autoMute string. An autoMute of "1"
 * applies "0", and any other value, including null, applies "1".
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ClickUtils;

class InteractiveSoundClickListener implements View.OnClickListener {

  final InteractiveActivity activity;

  InteractiveSoundClickListener(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    try {
      // ClickUtils decides what counts as a fast click. A click it flags is dropped before the
      // mute state changes.
      if (ClickUtils.isFastClick()) {
        return;
      }
      // Applies the opposite of the current autoMute value. Fast repeated clicks are ignored before this line.
      activity.applyMuteState("1".equals(activity.autoMute) ? "0" : "1");
    } catch (Throwable throwable) {
      KlevinManager.reportException(throwable);
    }
  }
}
