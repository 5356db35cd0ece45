/*
 * Forwards the ad-closed event to the interstitial activity's ad listener when one is set, and
 * reports any throwable from the listener instead of letting it propagate.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InterstitialAdClosedRunnable implements Runnable {

  final BaseInterstitialAdActivity activity;

  InterstitialAdClosedRunnable(BaseInterstitialAdActivity activity) {
    this.activity = activity;
  }

  @Override public void run() {
    try {
      if (activity.adListener != null) {
        activity.adListener.onAdClosed();
      }
    } catch (Throwable t) {
      KlevinManager.reportException(t);
    }
  }
}
