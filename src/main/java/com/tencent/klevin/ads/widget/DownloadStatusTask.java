package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.api.DownloadStatus;
import com.tencent.klevin.download.api.DownloadTask;

class DownloadStatusTask implements Runnable {
    final DownloadTask downloadTask;
    final DownloadStatusListener outer;

    DownloadStatusTask(DownloadStatusListener outer, DownloadTask downloadTask) {
        this.outer = outer;
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {
        try {
            if (downloadTask.status == DownloadStatus.PROGRESS) {
                // Throttle progress updates: every 200 ms below 5 %, every second from then on
                if (downloadTask.progress >= 5) {
                    if (System.currentTimeMillis() - outer.progressBar.lastUpdateTime > 1000) {
                        outer.progressBar.lastUpdateTime = System.currentTimeMillis();
                        outer.progressBar.setDownloadingStatus(downloadTask.progress);
                    }
                } else if (downloadTask.progress > 1 && System.currentTimeMillis() - outer.progressBar.lastUpdateTime > 200) {
                    outer.progressBar.lastUpdateTime = System.currentTimeMillis();
                    outer.progressBar.setDownloadingStatus(downloadTask.progress);
                } else if (downloadTask.progress <= 1) {
                    outer.progressBar.setDownloadingStatus(1);
                }
            } else if (downloadTask.status == DownloadStatus.NONE) {
                outer.progressBar.setDownloadingStatus(1);
                outer.progressBar.deleted = false;
            } else if (downloadTask.status == DownloadStatus.COMPLETE) {
                outer.progressBar.setCompleteStatus();
            } else if (downloadTask.status == DownloadStatus.PAUSE) {
                if (!outer.progressBar.deleted) {
                    outer.progressBar.setPauseStatus(downloadTask.progress);
                }
            } else if (downloadTask.status == DownloadStatus.DELETE) {
                outer.progressBar.deleted = true;
                outer.progressBar.showDefaultStatus();
            } else if (downloadTask.status == DownloadStatus.FAILED) {
                outer.progressBar.setFailedStatus();
            } else if (downloadTask.status == DownloadStatus.INSTALLED) {
                outer.progressBar.setInstalledStatus();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
