/*
 * Receives the result of AdInfo.checkAdCache for an ExpressTemplateAd and posts a task through
 * ThreadUtils: CacheCreativeTask when caching succeeds, CacheEmptyTask when it fails.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.utils.ThreadUtils;

class CacheCallback extends AdInfo.SimpleCacheMaterialCallback {
    final ExpressTemplateAd owner;

    CacheCallback(ExpressTemplateAd owner) {
        this.owner = owner;
    }

    @Override
    public void onCached(AdInfo adInfo) {
        ThreadUtils.post(new CacheCreativeTask(this));
    }

    @Override
    public void onFailed() {
        ThreadUtils.post(new CacheEmptyTask(this));
    }
}
