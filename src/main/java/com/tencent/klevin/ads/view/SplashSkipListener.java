/*
 * Skip button for the splash ad. Clicks that pass ClickUtils.isFastClick call onAdSkip, and
 * exceptions go to KlevinManager instead of escaping the click handler.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ClickUtils;

class SplashSkipListener implements View.OnClickListener {
    final SplashAdView splashView;

    SplashSkipListener(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void onClick(View view) {
        try {
            if (!ClickUtils.isFastClick()) {
                this.splashView.onAdSkip();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
