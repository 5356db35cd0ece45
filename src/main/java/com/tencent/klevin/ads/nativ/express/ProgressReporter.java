/*
 * Visibility listener that, once the impression tracker reports the ad visible, passes the
 * controller's current video duration to its visibilityHelper.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.utils.ImpressionTracker;

class ProgressReporter implements ImpressionTracker.VisibilityListener {
    final ExpressTemplateAd controller;

    ProgressReporter(ExpressTemplateAd controller) {
        this.controller = controller;
    }

    @Override
    public void onVisible() {
        controller.visibilityHelper.track(controller.getVideoDuration());
    }
}
