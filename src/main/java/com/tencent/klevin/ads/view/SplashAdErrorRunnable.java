/*
 * Delivers an error code and message, captured at construction, to the splash view's listener
 * through onAdError when one is set. Any throwable from the listener is reported instead of being
 * rethrown.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class SplashAdErrorRunnable implements Runnable {

  final SplashAdView view;
  final int errorCode;
  final String errorMessage;

  SplashAdErrorRunnable(SplashAdView view, int errorCode, String errorMessage) {
    this.view = view;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  @Override public void run() {
    try {
      if (view.splashAdListener != null) {
        view.splashAdListener.onAdError(errorCode, errorMessage);
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
