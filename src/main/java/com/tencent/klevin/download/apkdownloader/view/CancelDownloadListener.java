/*
 * Negative-button handler of CancelDownloadActivity. It deletes the download task for the uniqueId
 * captured when the listener was built, then closes the dialog with a fade; any failure goes to
 * KlevinManager.reportException.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.ApkDownloadManager;

class CancelDownloadListener implements View.OnClickListener {
    final CancelDownloadActivity activity;
    final String uniqueId;

    CancelDownloadListener(CancelDownloadActivity activity, String uniqueId) {
        this.activity = activity;
        this.uniqueId = uniqueId;
    }

    @Override
    public void onClick(View view) {
        try {
            // Deletion comes before finish, so if deleteTask throws, the dialog stays open.
            ApkDownloadManager.getInstance().deleteTask(uniqueId);
            activity.finish();
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
