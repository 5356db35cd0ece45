/*
 * Posted by the NativeExpressAdImpl constructor so that createAdView runs later; any throwable is
 * reported through KlevinManager rather than rethrown.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class CreateAdViewTask implements Runnable {
    final NativeExpressAdImpl owner;
    CreateAdViewTask(NativeExpressAdImpl owner) { this.owner = owner; }

    @Override
    public void run() {
        try {
            owner.createAdView();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
