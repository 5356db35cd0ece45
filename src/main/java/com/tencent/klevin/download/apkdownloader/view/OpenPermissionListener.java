package com.tencent.klevin.download.apkdownloader.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.ApkDownloadManager;

/**
 * Opens the permission description page of the download in whichever app handles ACTION_VIEW for
 * its URL. The URL comes from the ComplianceActivity's downloadInfo at click time.
 */
class OpenPermissionListener implements View.OnClickListener {
    final ComplianceActivity activity;

    OpenPermissionListener(ComplianceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.downloadInfo.getPermissionUrl()));
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(ApkDownloadManager.getInstance().getContext(), "链接地址错误，打开失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
