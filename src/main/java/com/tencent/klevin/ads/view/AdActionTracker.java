/*
 * Reports which action an ad click led to by passing a delivery type string to the interstitial
 * activity's trackClickEvent, reaching the activity through the InterstitialClickListener that
 * created it; a deeplink opening, for example, sends "deeplink".
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.core.action.AdClickHandler;

class AdActionTracker implements AdClickHandler.ActionListener {
    final InterstitialClickListener owner;

    AdActionTracker(InterstitialClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onOtherAction() {
        owner.activity.trackClickEvent("other");
    }

    @Override
    public void onOpenLandingPage() {
        owner.activity.trackClickEvent("landing_page");
    }

    @Override
    public void onOpenDeeplink() {
        owner.activity.trackClickEvent("deeplink");
    }

    @Override
    public void onStartDownload() {
        owner.activity.trackClickEvent("download");
    }
}
