/*
 * Forwards the template view's render timeout, with its timing values and error, to the owner's
 * onRenderTimeout, which reports the failure and notifies the listener.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.ads.widget.timeout.TimeoutCallback;

class RenderTimeoutListener implements TimeoutCallback {
    final ExpressTemplateAd owner;

    RenderTimeoutListener(ExpressTemplateAd owner) {
        this.owner = owner;
    }

    @Override
    public void onTimeout(long startTime, long delay, long endTime, int errorCode, String errorMsg) {
        owner.onRenderTimeout(startTime, delay, endTime, errorCode, errorMsg);
    }
}
