/*
 * Treats every broadcast it receives as the close of a detail page with type 1 and routes it to
 * the interstitial activity; exceptions are reported.
 */
package com.tencent.klevin.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.KlevinManager;

class InterstitialAdReceiver extends BroadcastReceiver {

  final BaseInterstitialAdActivity activity;

  InterstitialAdReceiver(BaseInterstitialAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // The intent's action and extras are not read, so any broadcast delivered here triggers the
      // close.
      activity.onAdDetailClosed(1);
    } catch (Throwable throwable) {
      KlevinManager.reportException(throwable);
    }
  }
}
