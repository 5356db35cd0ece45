/*
 * Posted by WebTemplateCallback after a fetched template is processed. It passes the raw template
 * and then its processed form to the web activity's loadWebContent, and reports any exception.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class WebContentLoadTask implements Runnable {
    final WebTemplateCallback owner;
    final String content;
    final String playableContent;

    WebContentLoadTask(WebTemplateCallback webTemplateCallback, String template, String processedContent) {
        this.owner = webTemplateCallback;
        this.content = template;
        this.playableContent = processedContent;
    }

    @Override
    public void run() {
        try {
            owner.activity.loadWebContent(content, playableContent);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
