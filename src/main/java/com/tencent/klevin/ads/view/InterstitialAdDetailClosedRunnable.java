/*
 * Passes a detail-closed event, with the detail type captured at construction, to the interstitial
 * activity's ad listener when one is set, and reports any throwable from the callback instead of
 * rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InterstitialAdDetailClosedRunnable implements Runnable {

  final BaseInterstitialAdActivity activity;
  final int detailType;

  InterstitialAdDetailClosedRunnable(BaseInterstitialAdActivity activity, int detailType) {
    this.activity = activity;
    this.detailType = detailType;
  }

  @Override public void run() {
    try {
      if (activity.adListener != null) {
        activity.adListener.onAdDetailClosed(detailType);
      }
    } catch (Throwable t) {
      KlevinManager.reportException(t);
    }
  }
}
