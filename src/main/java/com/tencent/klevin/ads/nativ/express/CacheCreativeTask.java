/*
 * Posted by CacheCallback.onCached, it passes the owner ad's cached creative file path to
 * onCreativeCached and reports any throwable through KlevinManager rather than rethrowing it.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class CacheCreativeTask implements Runnable {
    final CacheCallback owner;
    CacheCreativeTask(CacheCallback owner) { this.owner = owner; }

    @Override
    public void run() {
        try {
            owner.owner.onCreativeCached(owner.owner.adInfo.getCreativeLocalFile());
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
