/*
 * Maps each click outcome from AdClickHandler to a delivery-type string ("other", "landing_page",
 * "deeplink" or "download"), which trackClick puts into the click tracking event's {DELIVERY_TYPE}
 * placeholder.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.core.action.AdClickHandler;

class ClickTrackingCallback implements AdClickHandler.ActionListener {
    final ExpressTemplateAd owner;

    ClickTrackingCallback(ExpressTemplateAd owner) {
        this.owner = owner;
    }

    @Override
    public void onOtherAction() {
        owner.trackClick("other");
    }

    @Override
    public void onOpenLandingPage() {
        owner.trackClick("landing_page");
    }

    @Override
    public void onOpenDeeplink() {
        owner.trackClick("deeplink");
    }

    @Override
    public void onStartDownload() {
        owner.trackClick("download");
    }
}
