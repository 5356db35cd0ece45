/*
 * Runnable posted once a surface is recreated; it reapplies the video's width and height as the
 * fixed surface size of the callback's view.
 */
package com.tencent.klevin.ads.widget.video;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.Logger2;

class SurfaceSizeRestorer implements Runnable {
    final SurfaceHolderCallback owner;

    SurfaceSizeRestorer(SurfaceHolderCallback callback) {
        owner = callback;
    }

    @Override
    public void run() {
        // Exceptions are reported rather than thrown on the UI thread.
        try {
            int videoWidth = owner.videoView.getVideoWidth();
            int videoHeight = owner.videoView.getVideoHeight();
            Logger2.info("KLEVINSDKSurfaceVideo", String.format("restore surface size: %d x %d",
                    videoWidth, videoHeight));
            owner.videoView.setSurfaceFixedSize(videoWidth, videoHeight);
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
