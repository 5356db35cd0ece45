/*
 * Turns the outcome of caching an ad's creative into work for the template ad: success posts a
 * CreativeCacheTask carrying the cached AdInfo, and failure posts a DownloadErrorTask, both
 * through ThreadUtils.post.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.utils.ThreadUtils;

class CreativeCacheCallback extends AdInfo.SimpleCacheMaterialCallback {
    final ExpressTemplateAd controller;

    CreativeCacheCallback(ExpressTemplateAd controller) {
        this.controller = controller;
    }

    @Override
    public void onCached(AdInfo adInfo) {
        ThreadUtils.post(new CreativeCacheTask(this, adInfo));
    }

    @Override
    public void onFailed() {
        ThreadUtils.post(new DownloadErrorTask(this));
    }
}
