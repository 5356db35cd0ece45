/*
 * Runnable that forwards a stored close type to the controller's adListener.onAdDetailClosed.
 * There is no null check, so a missing listener ends in the catch, which reports the Throwable.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class DetailClosedTask implements Runnable {
    final ExpressTemplateAd controller;
    final int closeType;

    DetailClosedTask(ExpressTemplateAd controller, int closeType) {
        this.controller = controller;
        this.closeType = closeType;
    }

    @Override
    public void run() {
        try {
            controller.adListener.onAdDetailClosed(closeType);
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }
}
