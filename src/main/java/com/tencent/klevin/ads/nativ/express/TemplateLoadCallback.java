/*
 * Receives WebTemplateManager's answer to requestWebTemplate for one ExpressTemplateAd and posts
 * loadTemplate, either with the fetched HTML or, on failure, with the built-in asset HTML. In both
 * cases the base URL comes from getBaseUrl, which ignores the HTML.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.core.template.WebTemplateManager;
import com.tencent.klevin.utils.ThreadUtils;

class TemplateLoadCallback implements WebTemplateManager.TemplateCallback {
    final ExpressTemplateAd owner;

    TemplateLoadCallback(ExpressTemplateAd owner) {
        this.owner = owner;
    }

    @Override
    public void onFailed() {
        Logger2.info("KLEVINSDK_nativeAd",
                "failed to get online web template, use built in native express template");
        String html = owner.getTemplateHtml();
        String baseUrl = owner.getBaseUrl(html);
        ThreadUtils.post(new LoadBuiltInTemplateTask(this, html, baseUrl));
    }

    @Override
    public void onSuccess(String html) {
        String baseUrl = owner.getBaseUrl(html);
        ThreadUtils.post(new LoadWebTemplateTask(this, html, baseUrl));
    }
}
