/*
 * Delegates each click to InteractiveActivity.showPermissionDesc on the activity given at
 * construction. The listener keeps no state of its own, so one instance can serve any number of
 * clicks.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class InteractivePermissionClickListener implements View.OnClickListener {

  final InteractiveActivity activity;

  InteractivePermissionClickListener(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    try {
      // Opens the permission description. Exceptions are reported instead of escaping the click
      // handler.
      activity.showPermissionDesc();
    } catch (Throwable throwable) {
      KlevinManager.reportException(throwable);
    }
  }
}
