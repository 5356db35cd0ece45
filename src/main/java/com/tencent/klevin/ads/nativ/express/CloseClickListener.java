/*
 * Forwards a click on the close view to VideoNativeExpressAd.onCloseClick. Any Throwable is handed
 * to KlevinManager.reportException, so it never leaves the click handler.
 */
package com.tencent.klevin.ads.nativ.express;

import android.view.View;

import com.tencent.klevin.KlevinManager;

/** The ad's close button. */
class CloseClickListener implements View.OnClickListener {
    final VideoNativeExpressAd controller;

    CloseClickListener(VideoNativeExpressAd controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        try {
            controller.onCloseClick();
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
