/*
 * Close-button handler of ComplianceActivity that dismisses the dialog with a fade and starts
 * nothing, so no download begins; errors are reported through KlevinManager.reportException.
 */
package com.tencent.klevin.download.apkdownloader.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class CloseComplianceListener implements View.OnClickListener {
    final ComplianceActivity activity;

    CloseComplianceListener(ComplianceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.finish();
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
