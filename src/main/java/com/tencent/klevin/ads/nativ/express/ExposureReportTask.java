/*
 * Periodic exposure report for a template ad. Each run calls reportExposure on the controller. Any
 * Throwable goes to KlevinManager instead of propagating, so a failing report neither breaks the
 * posting thread nor loses the run already scheduled.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.ThreadUtils;

class ExposureReportTask implements Runnable {
    final ExpressTemplateAd controller;

    ExposureReportTask(ExpressTemplateAd controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            // Rescheduled 200 ms ahead before reporting, so a throwing reportExposure does not
            // cancel the next run.
            ThreadUtils.postDelayed(controller.exposureRunnable, 200);
            controller.reportExposure();
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }
}
