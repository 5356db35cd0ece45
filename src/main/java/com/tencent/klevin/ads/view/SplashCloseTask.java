/*
 * Closes the splash ad. It tracks event 5 with SKIP_EVENT_TYPE 0, reports splash_close with the
 * view's position, and only then calls closeAd. All three share one try, so an exception in
 * tracking or reporting skips closeAd.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.core.report.Reporter;

import java.util.HashMap;
import java.util.Map;

class SplashCloseTask implements Runnable {
    final SplashAdView splashView;

    SplashCloseTask(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void run() {
        try {
            Map<String, Object> params = new HashMap<>(3);
            params.put("{SKIP_EVENT_TYPE}", 0);
            this.splashView.adInfo.trackingEvent(5, params);
            Reporter.reportEvent("NewSplashAD", this.splashView.adInfo.getRequestId(), "splash_close", 0, "", "", 0, "", "success", this.splashView.position, 0);
            this.splashView.closeAd();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
