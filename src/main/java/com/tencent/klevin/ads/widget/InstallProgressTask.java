package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;

/**
 * UI-thread task that empties the DownloadProgressBar to 0 with no text, text size 14 and the
 * install content color, reporting any throwable.
 */
class InstallProgressTask implements Runnable {
    final DownloadProgressBar progressBar;

    InstallProgressTask(DownloadProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        try {
            progressBar.setProgress(0, "", 14, progressBar.context.getResources().getColor(R.color.klevin_reward_install_progressbar_content_color));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
