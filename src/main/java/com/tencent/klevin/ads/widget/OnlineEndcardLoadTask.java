package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;

/**
 * UI-thread task that EndcardTemplateCallback.onSuccess posts so the fetched template and its
 * processed HTML reach WebEndCardView.loadTemplate, reporting any throwable.
 */
class OnlineEndcardLoadTask implements Runnable {
    final EndcardTemplateCallback callback;
    final String template;
    final String html;

    OnlineEndcardLoadTask(EndcardTemplateCallback callback, String template, String html) {
        this.callback = callback;
        this.template = template;
        this.html = html;
    }

    @Override
    public void run() {
        try {
            callback.owner.loadTemplate(template, html);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
