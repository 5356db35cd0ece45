/*
 * Download-state listener that reacts only to the task of the progress bar's own ad and posts a
 * DownloadStatusTask to the UI thread to redraw the bar.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.ThreadUtils;

class DownloadStatusListener implements ApkTaskListener {
    final DownloadProgressBar progressBar;

    DownloadStatusListener(DownloadProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onStatusChanged(ApkTask downloadTask) {
        // Tasks are keyed by a hash of the download URL, the same key DownloadStatusRefreshTask
        // uses for the lookup, so events from other ads' downloads are ignored.
        if (downloadTask.id.equals(StringUtils.hashKey(progressBar.adInfo.getDownloadUrl()))) {
            ThreadUtils.runOnUiThread(new DownloadStatusTask(this, downloadTask));
        }
    }
}
