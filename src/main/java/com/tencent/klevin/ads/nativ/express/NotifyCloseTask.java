/*
 * Reads the controller's adListener field when the task runs, not when it is created. A null
 * listener raises an exception that is caught and reported like any other.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

/**
 * Posted task that reports the ad's close to the controller's listener. Throwables are reported,
 * not propagated.
 */
class NotifyCloseTask implements Runnable {
    final ExpressTemplateAd controller;

    NotifyCloseTask(ExpressTemplateAd controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            controller.adListener.onAdClose();
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }
}
