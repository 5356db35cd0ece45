/*
 * Forwards the ad-closed event to the splash view's listener when one is set, and reports any
 * throwable from the listener instead of rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class SplashAdClosedRunnable implements Runnable {

  final SplashAdView view;

  SplashAdClosedRunnable(SplashAdView view) {
    this.view = view;
  }

  @Override public void run() {
    try {
      if (view.splashAdListener != null) {
        view.splashAdListener.onAdClosed();
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
