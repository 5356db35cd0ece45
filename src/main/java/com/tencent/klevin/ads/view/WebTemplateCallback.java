/*
 * Receives the web template for the interstitial web activity. On success it runs processContent
 * on the fetched text in the calling thread, then posts a WebContentLoadTask with both versions.
 * On failure it logs, reads the built-in klevin/interstitial/index.html asset, processes it the
 * same way and posts a WebFallbackLoadTask.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.core.template.WebTemplateManager;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.ThreadUtils;

class WebTemplateCallback implements WebTemplateManager.TemplateCallback {
    final InterstitialWebAdActivity activity;

    WebTemplateCallback(InterstitialWebAdActivity interstitialWebAdActivity) {
        this.activity = interstitialWebAdActivity;
    }

    @Override
    public void onSuccess(String content) {
        String processedContent = this.activity.processContent(content);
        ThreadUtils.post(new WebContentLoadTask(this, content, processedContent));
    }

    @Override
    public void onFailed() {
        Logger2.error("KLEVINSDK_interstitialAd", "failed to get online web template, use built in interstitial web template");
        String template = FileUtils.readAsset(this.activity.getApplicationContext(), "klevin/interstitial/index.html");
        String processedContent = this.activity.processContent(template);
        ThreadUtils.post(new WebFallbackLoadTask(this, template, processedContent));
    }
}
