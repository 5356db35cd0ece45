/*
 * Runnable that asks the splash view to report it is not visible, sending any exception to
 * KlevinManager instead of letting it escape the posted task.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class SplashPrepareTask implements Runnable {
    final SplashAdView splashView;

    SplashPrepareTask(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void run() {
        try {
            this.splashView.reportNotVisible();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
