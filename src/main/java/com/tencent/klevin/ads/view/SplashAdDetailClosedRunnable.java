/*
 * Passes a detail-closed event, with the detail type captured at construction, to the splash
 * view's listener when one is set, and reports any throwable from the callback instead of
 * rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class SplashAdDetailClosedRunnable implements Runnable {

  final SplashAdView view;
  final int detailType;

  SplashAdDetailClosedRunnable(SplashAdView view, int detailType) {
    this.view = view;
    this.detailType = detailType;
  }

  @Override public void run() {
    try {
      if (view.splashAdListener != null) {
        view.splashAdListener.onAdDetailClosed(detailType);
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
