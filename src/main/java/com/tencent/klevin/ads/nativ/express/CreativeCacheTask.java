/*
 * Posted once a creative is cached: hands the creative's local file path to the controller's
 * onAdLoaded, and reports any Throwable to KlevinManager so it does not escape the posted run.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.bean.AdInfo;

class CreativeCacheTask implements Runnable {
    final CreativeCacheCallback outer;
    final AdInfo info;

    CreativeCacheTask(CreativeCacheCallback outer, AdInfo info) {
        this.outer = outer;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            outer.controller.onAdLoaded(info.getCreativeLocalFile());
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }
}
