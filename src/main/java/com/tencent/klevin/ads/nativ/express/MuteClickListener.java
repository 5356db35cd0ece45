/*
 * Calls VideoNativeExpressAd.toggleMute on every click. A Throwable from it is passed to
 * KlevinManager.reportException and not rethrown, so it does not leave onClick.
 */
package com.tencent.klevin.ads.nativ.express;

import android.view.View;

import com.tencent.klevin.KlevinManager;

/** The video's mute button: sound on or off. */
class MuteClickListener implements View.OnClickListener {
    final VideoNativeExpressAd controller;

    MuteClickListener(VideoNativeExpressAd controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        try {
            controller.toggleMute();
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
