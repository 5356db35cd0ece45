package com.tencent.klevin.ads.nativ.express;

/**
 * VideoCallback reports playback state and progress. AdEventCallback reports render, show, click,
 * close and detail page events.
 */
public interface ExpressAdCallback {
    interface VideoCallback {
        void onVideoStart();

        void onVideoPaused();

        void onVideoCached();

        void onVideoLoad();

        void onProgressUpdate(long currentDuration, long totalDuration);

        void onVideoComplete();

        void onVideoError(int what, int extra);
    }

    interface AdEventCallback {
        void onRenderSuccess();

        void onRenderFail(int errorCode, String errorMsg);

        void onAdClose();

        void onAdClick();

        void onAdDetailClosed(int closeType);

        void onAdShow();
    }
}
