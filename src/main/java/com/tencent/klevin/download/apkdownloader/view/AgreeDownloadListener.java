/*
 * Click handler for the confirm button of ComplianceActivity. It starts downloading the activity's
 * current downloadInfo, shows a short toast saying the download began and can be followed in the
 * notification bar, logs the consent, then closes the activity with a fade.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.view.View;
import android.widget.Toast;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.ApkDownloadManager;

class AgreeDownloadListener implements View.OnClickListener {
    final ComplianceActivity activity;

    AgreeDownloadListener(ComplianceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // downloadInfo is read at click time, so a newer intent delivered through onNewIntent
            // decides which task starts.
            ApkDownloadManager.getInstance().startDownload(activity.downloadInfo);
            Toast.makeText(ApkDownloadManager.getInstance().getContext(), "已开始下载，可在通知栏查看", Toast.LENGTH_SHORT).show();
            Logger2.info(ComplianceActivity.logTag, "User agreed download apk in compliance dialog");
            activity.finish();
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
