/*
 * Posted when the online template fails and the built-in one is used. playableContent holds the
 * raw template and content holds the processed one, so loadWebContent receives them in the same
 * order as in WebContentLoadTask.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

class WebFallbackLoadTask implements Runnable {
    final WebTemplateCallback owner;
    final String playableContent;
    final String content;

    WebFallbackLoadTask(WebTemplateCallback webTemplateCallback, String template, String processedContent) {
        this.owner = webTemplateCallback;
        this.playableContent = template;
        this.content = processedContent;
    }

    @Override
    public void run() {
        try {
            owner.activity.loadWebContent(playableContent, content);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
