/*
 * Periodic exposure check for a template ad. Each run calls checkExposure on the controller. Any
 * Throwable goes to KlevinManager instead of propagating, so a failing check neither breaks the
 * posting thread nor loses the run already scheduled.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ThreadUtils;

class ExposureCheckTask implements Runnable {
    final ExpressTemplateAd controller;

    ExposureCheckTask(ExpressTemplateAd controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            // Rescheduled 200 ms ahead before checking, so a throwing checkExposure does not
            // cancel the next run.
            ThreadUtils.postDelayed(controller.exposureCheckRunnable, 200);
            controller.checkExposure();
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }
}
