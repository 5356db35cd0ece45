/*
 * UI-thread task that turns one download state event into a change of the progress bar. It keeps
 * two pieces of state on the bar: lastUpdateTime, which throttles progress redraws, and deleted,
 * which stops a pause event that follows a delete from showing the paused state.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskState;

class DownloadStatusTask implements Runnable {
    final ApkTask downloadTask;
    final DownloadStatusListener outer;

    DownloadStatusTask(DownloadStatusListener outer, ApkTask downloadTask) {
        this.outer = outer;
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {
        try {
            if (downloadTask.state == ApkTaskState.PROGRESS) {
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
            } else if (downloadTask.state == ApkTaskState.NONE) {
                outer.progressBar.setDownloadingStatus(1);
                // A new download clears the deleted flag, so later pause events show again.
                outer.progressBar.deleted = false;
            } else if (downloadTask.state == ApkTaskState.COMPLETE) {
                outer.progressBar.setCompleteStatus();
            } else if (downloadTask.state == ApkTaskState.PAUSE) {
                if (!outer.progressBar.deleted) {
                    outer.progressBar.setPauseStatus(downloadTask.progress);
                }
            } else if (downloadTask.state == ApkTaskState.DELETE) {
                // The flag is set before the reset so any later pause event for the removed task
                // is ignored.
                outer.progressBar.deleted = true;
                outer.progressBar.showDefaultStatus();
            } else if (downloadTask.state == ApkTaskState.FAILED) {
                outer.progressBar.setFailedStatus();
            } else if (downloadTask.state == ApkTaskState.INSTALLED) {
                outer.progressBar.setInstalledStatus();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
