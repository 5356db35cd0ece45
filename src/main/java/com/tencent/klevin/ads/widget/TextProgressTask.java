package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;

/**
 * UI-thread task that shows the given text on a DownloadProgressBar filled to 100, at text size 14
 * in the default content color, reporting any throwable.
 */
class TextProgressTask implements Runnable {
    final DownloadProgressBar progressBar;
    final String text;

    TextProgressTask(DownloadProgressBar progressBar, String text) {
        this.progressBar = progressBar;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            progressBar.setProgress(100, text, 14, progressBar.context.getResources().getColor(R.color.klevin_reward_downloading_progressbar_default_content_color));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
