/*
 * Handles the interstitial image load. Both outcomes make the close button and ad logo visible, so
 * the screen can be closed even when the image fails. A failure also reports show_pic_error with
 * the AD_IMG_SHOW_ERROR code and the exception message.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.lib.image.ImageLoadCallback;
import com.tencent.klevin.core.report.Reporter;
import com.tencent.klevin.internal.error.ExpressErrorCode;

class InterstitialImageCallback implements ImageLoadCallback {
    final InterstitialAdActivity activity;

    InterstitialImageCallback(InterstitialAdActivity interstitialAdActivity) {
        this.activity = interstitialAdActivity;
    }

    @Override
    public void onSuccess() {
        this.activity.setViewVisible(this.activity.closeButton, true);
        this.activity.setViewVisible(this.activity.adLogo, true);
    }

    @Override
    public void onError(Exception e) {
        this.activity.setViewVisible(this.activity.closeButton, true);
        this.activity.setViewVisible(this.activity.adLogo, true);
        Reporter.reportEvent("InterstitialAD", this.activity.adInfo.getRequestId(), "show_pic_error", ExpressErrorCode.AD_IMG_SHOW_ERROR.code, e.getMessage(), "", 0, "", "error", this.activity.position, 0);
    }
}
