/*
 * Posted by onAdClicked. It rechecks adListener when it runs, because the field can change after
 * posting, then calls onAdClick and reports any throwable.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class NotifyClickTask implements Runnable {
    final ExpressTemplateAd owner;
    NotifyClickTask(ExpressTemplateAd owner) { this.owner = owner; }

    @Override
    public void run() {
        try {
            if (owner.adListener != null) {
                owner.adListener.onAdClick();
            }
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
