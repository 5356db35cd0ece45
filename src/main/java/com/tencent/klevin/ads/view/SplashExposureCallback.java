/*
 * Visibility callback for the impression tracker. Each onVisible passes the view's current video
 * play duration to exposureHelper.track.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.utils.ImpressionTracker;

/** 展示期间把视频的播放进度报给曝光跟踪。 */
class SplashExposureCallback implements ImpressionTracker.VisibilityListener {
    final SplashAdView view;

    SplashExposureCallback(SplashAdView view) {
        this.view = view;
    }

    @Override
    public void onVisible() {
        view.exposureHelper.track(view.getVideoPlayDuration());
    }
}
