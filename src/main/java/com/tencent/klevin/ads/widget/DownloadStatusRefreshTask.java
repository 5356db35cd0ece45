package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.router.Router;
import com.tencent.klevin.download.api.DownloadManager;
import com.tencent.klevin.download.api.DownloadStatus;
import com.tencent.klevin.download.api.DownloadTask;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.StringUtils;

class DownloadStatusRefreshTask implements Runnable {
    final DownloadProgressBar progressBar;


    DownloadStatusRefreshTask(DownloadProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        try {
            DownloadManager downloadManager = Router.getInstance().getService(DownloadManager.class);
            if (progressBar.adInfo == null || downloadManager == null) {
                return;
            }
            DownloadTask downloadTask = downloadManager.getDownloadTask(StringUtils.hashKey(progressBar.adInfo.getDownloadUrl()));
            if (downloadTask != null && AppUtils.isAppInstalled(progressBar.context, downloadTask.packageName)) {
                progressBar.setInstalledStatus();
            } else if (downloadTask != null && downloadTask.status == DownloadStatus.COMPLETE && downloadTask.isFileExists()) {
                progressBar.setCompleteStatus();
            } else if (downloadTask != null && downloadTask.status == DownloadStatus.PAUSE) {
                progressBar.setPauseStatus(downloadTask.progress);
            } else if (downloadTask != null && downloadTask.status == DownloadStatus.PROGRESS) {
                progressBar.setDownloadingStatus(downloadTask.progress);
            } else if (downloadTask != null && downloadTask.status == DownloadStatus.FAILED) {
                progressBar.setFailedStatus();
            } else {
                progressBar.showDefaultStatus();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
