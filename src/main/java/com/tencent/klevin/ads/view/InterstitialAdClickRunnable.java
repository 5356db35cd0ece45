/*
 * Forwards an ad click to the interstitial activity's ad listener when one is set, and reports any
 * throwable from the listener instead of rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InterstitialAdClickRunnable implements Runnable {

  final BaseInterstitialAdActivity activity;

  InterstitialAdClickRunnable(BaseInterstitialAdActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    try {
      if (activity.adListener != null) {
        activity.adListener.onAdClick();
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
