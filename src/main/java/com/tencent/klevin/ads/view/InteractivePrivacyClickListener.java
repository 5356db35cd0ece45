/*
 * Delegates each click to InteractiveActivity.showPrivacyPolicy on the activity given at
 * construction. The listener keeps no state of its own, so one instance can serve any number of
 * clicks.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class InteractivePrivacyClickListener implements View.OnClickListener {

  final InteractiveActivity activity;

  InteractivePrivacyClickListener(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    try {
      // Opens the privacy policy. Exceptions are reported instead of escaping the click handler.
      activity.showPrivacyPolicy();
    } catch (Throwable throwable) {
      KlevinManager.reportException(throwable);
    }
  }
}
