package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

/**
 * Posted task that reports render success to the controller's listener. Throwables are reported,
 * not propagated.
 */
class AdListenerTask implements Runnable {
    final ExpressTemplateAd controller;

    AdListenerTask(ExpressTemplateAd controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {
            controller.adListener.onRenderSuccess();
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }
}
