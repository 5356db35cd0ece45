package com.tencent.klevin.ads.view;

import com.tencent.klevin.sdk.action.AdEventReporter;

/**
 * Turns each action outcome into the delivery type passed with the click tracking event.
 */
class AdActionTracker implements AdEventReporter.ActionListener {
    final InterstitialClickListener owner;

    AdActionTracker(InterstitialClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onOther() {
        owner.activity.trackClickEvent("other");
    }

    @Override
    public void onLandingPage() {
        owner.activity.trackClickEvent("landing_page");
    }

    @Override
    public void onDeeplink() {
        owner.activity.trackClickEvent("deeplink");
    }

    @Override
    public void onDownload() {
        owner.activity.trackClickEvent("download");
    }
}
