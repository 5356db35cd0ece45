/*
 * Passes the package name of each newly added app to the one listener given at construction.
 */
package com.tencent.klevin.download.apkdownloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 应用安装完成（ACTION_PACKAGE_ADDED）时告知包名。 */
public class ApkInstallBroadcastReceiver extends BroadcastReceiver {
    public interface PackageAddedListener {
        void onPackageAdded(String packageName);
    }

    private final PackageAddedListener listener;

    public ApkInstallBroadcastReceiver(PackageAddedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            // The data is a package: URI, so its scheme-specific part is the bare package name;
            // other actions or missing data are ignored.
            listener.onPackageAdded(intent.getData().getSchemeSpecificPart());
        }
    }
}
