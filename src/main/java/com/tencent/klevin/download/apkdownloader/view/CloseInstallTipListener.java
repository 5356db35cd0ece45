/*
 * Close-button handler of InstallTipActivity that finishes the activity without installing or
 * deleting the task, and without the fade transition the other buttons of that dialog use.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class CloseInstallTipListener implements View.OnClickListener {
    final InstallTipActivity activity;

    CloseInstallTipListener(InstallTipActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.finish();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
