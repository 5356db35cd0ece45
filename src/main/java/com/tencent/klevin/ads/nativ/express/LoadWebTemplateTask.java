/*
 * Posted by TemplateLoadCallback.onSuccess with the fetched template HTML and its base URL. It
 * runs the owner ad's loadTemplate, which returns without effect when no template view exists, and
 * reports any throwable.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;

class LoadWebTemplateTask implements Runnable {
    final TemplateLoadCallback owner;
    final String template;
    final String baseUrl;

    LoadWebTemplateTask(TemplateLoadCallback owner, String template, String baseUrl) {
        this.owner = owner;
        this.template = template;
        this.baseUrl = baseUrl;
    }

    @Override
    public void run() {
        try {
            owner.owner.loadTemplate(template, baseUrl);
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
