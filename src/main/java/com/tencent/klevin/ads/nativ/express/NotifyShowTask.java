/*
 * Posted by notifyAdShow after an impression is tracked, it calls adListener.onAdShow and reports
 * any throwable through KlevinManager.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class NotifyShowTask implements Runnable {
    final ExpressTemplateAd owner;
    NotifyShowTask(ExpressTemplateAd owner) { this.owner = owner; }

    @Override
    public void run() {
        try {
            owner.adListener.onAdShow();
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
