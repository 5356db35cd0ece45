/*
 * Runnable that reads the current download task for the bar's ad and draws the matching state, for
 * example when the bar is first shown or refreshed.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskState;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.StringUtils;

class DownloadStatusRefreshTask implements Runnable {
    final DownloadProgressBar progressBar;


    DownloadStatusRefreshTask(DownloadProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        try {
            IApkDownloader downloadManager = ModuleRouter.getInstance().getService(IApkDownloader.class);
            // With no ad bound or no downloader service, the bar is left as it is.
            if (progressBar.adInfo == null || downloadManager == null) {
                return;
            }
            ApkTask downloadTask = downloadManager.getTask(StringUtils.hashKey(progressBar.adInfo.getDownloadUrl()));
            // The installed check comes first, so an app already on the device shows as installed
            // whatever state its task is in.
            if (downloadTask != null && AppUtils.isInstalled(progressBar.context, downloadTask.packageName)) {
                progressBar.setInstalledStatus();
            } else if (downloadTask != null && downloadTask.state == ApkTaskState.COMPLETE && FileUtils.exists(downloadTask.getFilePath())) {
                progressBar.setCompleteStatus();
            } else if (downloadTask != null && downloadTask.state == ApkTaskState.PAUSE) {
                progressBar.setPauseStatus(downloadTask.progress);
            } else if (downloadTask != null && downloadTask.state == ApkTaskState.PROGRESS) {
                progressBar.setDownloadingStatus(downloadTask.progress);
            } else if (downloadTask != null && downloadTask.state == ApkTaskState.FAILED) {
                progressBar.setFailedStatus();
            } else {
                // Also reached when no task exists for this ad.
                progressBar.showDefaultStatus();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
