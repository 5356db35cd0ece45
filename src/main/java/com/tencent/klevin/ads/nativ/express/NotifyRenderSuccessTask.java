/*
 * Posted by notifyRenderSuccess, it calls the owner's adListener.onRenderSuccess when run and
 * reports any throwable through KlevinManager instead of rethrowing it.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class NotifyRenderSuccessTask implements Runnable {
    final ExpressTemplateAd owner;
    NotifyRenderSuccessTask(ExpressTemplateAd owner) { this.owner = owner; }

    @Override
    public void run() {
        try {
            owner.adListener.onRenderSuccess();
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
