/*
 * Forwards an ad click to the splash view's listener when one is set, and reports any throwable
 * from the listener instead of rethrowing it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class SplashAdClickRunnable implements Runnable {

  final SplashAdView view;

  SplashAdClickRunnable(SplashAdView view) {
    this.view = view;
  }

  @Override public void run() {
    try {
      if (view.splashAdListener != null) {
        view.splashAdListener.onAdClick();
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
