/*
 * Treats every broadcast it receives as the close of a detail page with type 1 and routes it to
 * the reward activity; exceptions are reported.
 */
package com.tencent.klevin.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.KlevinManager;

class RewardAdReceiver extends BroadcastReceiver {

  final RewardAdActivity activity;

  RewardAdReceiver(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // The intent is not inspected, so any broadcast delivered here counts as a close.
      activity.onAdDetailClosed(1);
    } catch (Throwable throwable) {
      KlevinManager.reportException(throwable);
    }
  }
}
