/*
 * Schedules the splash view's exposureCheckTask 200 ms ahead, then runs checkExposure immediately,
 * so one check happens now while the task waits out the delay.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ThreadUtils;

class SplashDelayedShowTask implements Runnable {
    final SplashAdView splashView;

    SplashDelayedShowTask(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void run() {
        try {
            ThreadUtils.postDelayed(this.splashView.exposureCheckTask, 200L);
            this.splashView.checkExposure();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
