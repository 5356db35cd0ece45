/*
 * Posted by notifyRenderFail to deliver a render or load failure's code and message to the owner's
 * adListener. It reads the listener when it runs and reports any throwable through KlevinManager.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class NotifyRenderFailTask implements Runnable {
    final ExpressTemplateAd owner;
    final int errorCode;
    final String errorMessage;

    NotifyRenderFailTask(ExpressTemplateAd owner, int errorCode, String errorMessage) {
        this.owner = owner;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        try {
            owner.adListener.onRenderFail(errorCode, errorMessage);
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
