/*
 * Forwards the ad-shown event to the interstitial activity's ad listener when one is set, and
 * reports any throwable from the listener instead of rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InterstitialAdShowRunnable implements Runnable {

  final BaseInterstitialAdActivity activity;

  InterstitialAdShowRunnable(BaseInterstitialAdActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    try {
      if (activity.adListener != null) {
        activity.adListener.onAdShow();
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
