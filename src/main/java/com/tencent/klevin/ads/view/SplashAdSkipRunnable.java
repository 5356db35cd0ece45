/*
 * Tells the splash view's listener that the ad was skipped. splashAdListener is read when the
 * runnable runs, not when it is posted, so a listener set or cleared in between is the one that
 * counts.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class SplashAdSkipRunnable implements Runnable {
    final SplashAdView view;

    SplashAdSkipRunnable(SplashAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            // Forwards onAdSkip only when a splash listener is set. Exceptions are reported.
            if (view.splashAdListener != null) {
                view.splashAdListener.onAdSkip();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
