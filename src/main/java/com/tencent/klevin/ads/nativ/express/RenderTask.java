/*
 * Passes the ad's cached file path, read at run time, to VideoNativeExpressAd.onLoadFinished. The
 * path is null if the creative was never cached, and any Throwable is reported.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

/** Posted once the video's file is in the player: the ad's creative has finished loading. */
class RenderTask implements Runnable {
    final VideoNativeExpressAd controller;

    RenderTask(VideoNativeExpressAd controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            controller.onLoadFinished(controller.adInfo.getCreativeLocalFile());
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
