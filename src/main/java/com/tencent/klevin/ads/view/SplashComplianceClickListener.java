/*
 * Click handler for the splash compliance area. clickAd runs before the area is hidden, so if
 * clickAd throws, the area stays visible and the failure is reported.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ClickUtils;

class SplashComplianceClickListener implements View.OnClickListener {
    final SplashAdView splashView;

    SplashComplianceClickListener(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void onClick(View view) {
        try {
            // Rapid repeat clicks are ignored; the ad is clicked, then the compliance area is
            // hidden.
            if (!ClickUtils.isFastClick()) {
                this.splashView.clickAd();
                this.splashView.complianceArea.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
