/*
 * Continue-button handler of CancelDownloadActivity. It restarts the download by building a new
 * DownloadTask from the url and uniqueId captured when the dialog handled its intent, and hands it
 * to ApkDownloadManager. It then logs whether the device is on mobile data and closes the dialog
 * with a fade. Any failure is passed to KlevinManager.reportException.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.utils.NetworkUtils;

class ResumeDownloadListener implements View.OnClickListener {
    final CancelDownloadActivity activity;
    final String url;
    final String uniqueId;

    ResumeDownloadListener(CancelDownloadActivity activity, String url, String uniqueId) {
        this.activity = activity;
        this.url = url;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onClick(View view) {
        try {
            // The same construction as the restart action in NotificationBroadcastReceiver, so
            // both resume paths give startDownload an equivalent task.
            DownloadTask downloadTask = new DownloadTask.DownloadTaskBuilder(url)
                    .setUniqueId(uniqueId)
                    .build();
            ApkDownloadManager.getInstance().startDownload(downloadTask);
            Logger2.info(
                    CancelDownloadActivity.logTag, "user click resume download , networktype is mobile : " + NetworkUtils.isMobile(activity));
            activity.finish();
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
