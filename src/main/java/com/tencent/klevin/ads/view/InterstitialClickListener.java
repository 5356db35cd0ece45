/*
 * Click handler for an interstitial ad. A click not rejected by ClickUtils.isFastClick notifies
 * onAdClick, then hands the ad to AdClickHandler with an AdActionTracker that records the
 * resulting action, then registers the landing page close receiver.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.core.action.AdClickHandler;
import com.tencent.klevin.utils.ClickUtils;

class InterstitialClickListener implements View.OnClickListener {
    final BaseInterstitialAdActivity activity;

    InterstitialClickListener(BaseInterstitialAdActivity interstitialAdActivity) {
        this.activity = interstitialAdActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            if (!ClickUtils.isFastClick()) {
                this.activity.onAdClick();
                AdClickHandler.handleClick(this.activity.adInfo, null, new AdActionTracker(this));
                this.activity.registerCloseReceiver();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
