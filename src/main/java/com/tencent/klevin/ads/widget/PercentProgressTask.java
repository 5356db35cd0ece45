package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;

/**
 * UI-thread task that draws a download percentage on the DownloadProgressBar; for example a
 * progress of 42 fills the bar to 42 labelled "42%" at text size 11, in the downloading content
 * color.
 */
class PercentProgressTask implements Runnable {
    final DownloadProgressBar progressBar;
    final int progress;

    PercentProgressTask(DownloadProgressBar progressBar, int progress) {
        this.progressBar = progressBar;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            progressBar.setProgress(progress, progress + "%", 11, progressBar.context.getResources().getColor(R.color.klevin_reward_downloading_progressbar_content_color));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
