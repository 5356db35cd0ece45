/*
 * Receives the result of fetching the online endcard web template and makes the WebEndCardView
 * load it. Either the fetched template or, on failure, the template bundled in the assets is
 * turned into HTML with the view's processTemplate, and only the final load is posted to the UI
 * thread.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.core.template.WebTemplateManager;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.ThreadUtils;

class EndcardTemplateCallback implements WebTemplateManager.TemplateCallback {
    final WebEndCardView owner;

    EndcardTemplateCallback(WebEndCardView owner) {
        this.owner = owner;
    }

    // Falls back to the template bundled in the assets when the online one cannot be fetched
    @Override
    public void onFailed() {
        Logger2.info("KLEVINSDK_rewardAD", "failed to get online endcard web template, use built in endcard template");
        String template = FileUtils.readAsset(owner.context.getApplicationContext(), "klevin/endcard/index.html");
        // Processing runs on the thread that delivers the callback; BuiltInEndcardLoadTask gets
        // both the raw template and the processed HTML.
        String html = owner.processTemplate(template);
        ThreadUtils.runOnUiThread(new BuiltInEndcardLoadTask(this, template, html));
    }

    @Override
    public void onSuccess(String template) {
        String html = owner.processTemplate(template);
        ThreadUtils.runOnUiThread(new OnlineEndcardLoadTask(this, template, html));
    }
}
