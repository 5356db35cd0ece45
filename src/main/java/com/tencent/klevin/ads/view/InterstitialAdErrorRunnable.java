/*
 * Delivers an error code and message, captured when the runnable is built, to the interstitial
 * activity's ad listener through onAdError when a listener is set. Any throwable from the listener
 * is reported instead of being rethrown.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class InterstitialAdErrorRunnable implements Runnable {

  final BaseInterstitialAdActivity activity;
  final int errorCode;
  final String errorMessage;

  InterstitialAdErrorRunnable(BaseInterstitialAdActivity activity, int errorCode,
      String errorMessage) {
    this.activity = activity;
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  @Override public void run() {
    try {
      if (activity.adListener != null) {
        activity.adListener.onAdError(errorCode, errorMessage);
      }
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
