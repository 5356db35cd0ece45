/*
 * Mute button for the splash ad. Each click that passes the fast-click check flips the view's
 * muted flag and calls updateVolume to apply it, so two accepted clicks restore the original
 * state.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ClickUtils;

class SplashMuteListener implements View.OnClickListener {
    final SplashAdView splashView;

    SplashMuteListener(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void onClick(View view) {
        try {
            if (!ClickUtils.isFastClick()) {
                this.splashView.muted = !this.splashView.muted;
                this.splashView.updateVolume();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
