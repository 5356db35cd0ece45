/*
 * Positive-button handler of NetworkTipActivity. Once the user agrees, it starts downloading the
 * activity's downloadInfo over mobile data, logs the APK name, then closes the prompt with a fade.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.ApkDownloadManager;

class MobileDataDownloadListener implements View.OnClickListener {
    final NetworkTipActivity activity;

    MobileDataDownloadListener(NetworkTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // downloadInfo is read at click time, so the latest intent delivered to
            // NetworkTipActivity decides which task starts.
            ApkDownloadManager.getInstance().startDownload(activity.downloadInfo);
            activity.finish();
            Logger2.info(activity.logTag, "user agrees to download apk by mobile data Apk : " + activity.downloadInfo.getApkName());
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
