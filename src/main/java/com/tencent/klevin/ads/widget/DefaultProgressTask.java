package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;

/**
 * UI-thread task that fills the DownloadProgressBar to 100 with no text, text size 14 and the
 * default content color, reporting any throwable.
 */
class DefaultProgressTask implements Runnable {
    final DownloadProgressBar progressBar;

    DefaultProgressTask(DownloadProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        try {
            progressBar.setProgress(100, "", 14, progressBar.context.getResources().getColor(R.color.klevin_reward_downloading_progressbar_default_content_color));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
