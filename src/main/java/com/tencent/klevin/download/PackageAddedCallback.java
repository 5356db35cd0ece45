/*
 * Package-added hook used by the install receiver below API 30; it moves the check for the new
 * package onto the background executor, where InstalledCheckRunnable updates the matching tasks.
 */
package com.tencent.klevin.download;

import android.content.Context;

import com.tencent.klevin.download.apkdownloader.receiver.ApkInstallBroadcastReceiver;
import com.tencent.klevin.utils.TaskExecutor;

/**
 * 监听应用安装广播，在应用安装后触发检查逻辑
 */
class PackageAddedCallback implements ApkInstallBroadcastReceiver.PackageAddedListener {
    final ApkDownloadManager manager;
    final Context context;

    PackageAddedCallback(ApkDownloadManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onPackageAdded(String packageName) {
        TaskExecutor.getInstance().execute(new InstalledCheckRunnable(this, packageName));
    }
}
