/*
 * Posted by CacheCallback.onFailed, it calls onCreativeCached with an empty path and reports any
 * throwable through KlevinManager rather than rethrowing it.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class CacheEmptyTask implements Runnable {
    final CacheCallback owner;
    CacheEmptyTask(CacheCallback owner) { this.owner = owner; }

    @Override
    public void run() {
        try {
            owner.owner.onCreativeCached("");
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
