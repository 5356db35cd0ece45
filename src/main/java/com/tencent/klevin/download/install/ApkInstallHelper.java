/*
 * Turns a downloaded APK path into a system install intent and launches it. createInstallIntent
 * returns null when the file is missing, when the manager has no context, or when storage is short
 * and the manager accepts the failure mark. Otherwise it uses a FileProvider content URI on API 24
 * and later, or a file URI before that. installApk starts the intent only when one came back, and
 * hasEnoughSpace supplies the storage test.
 */
package com.tencent.klevin.download.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.FileUtils;

import java.io.File;

public class ApkInstallHelper {

    public static Intent createInstallIntent(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }

            Context context = ApkDownloadManager.getInstance().getContext();
            if (context == null) {
                return null;
            }

            if (!hasEnoughSpace(file)) {
                // The task id is the file name without a trailing .apk, so abc123.apk gives
                // abc123. If marking returns false, the intent is still built despite the low
                // space.
                if (ApkDownloadManager.getInstance().markInstallFailed(file.getName().replaceFirst("\\.apk$", ""))) {
                    Logger2.info("KLEVIN_install","no space to install apk");
                    return null;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From API 24, file URIs cannot be handed to other apps, so a content URI with a
            // temporary read grant is used instead.
            if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority is the host package name plus .klevin.fileProvider, and it has to
                // match the provider declared for that authority.
                String authority = AppUtils.getPackageName(context) + ".klevin.fileProvider";
                Logger2.debug("KLEVIN_install", "fileProvider authority:" + authority);
                Uri apkUri = FileProvider.getUriForFile(context, authority, file);
                intent.setDataAndType(apkUri,
                        "application/vnd.android.package-archive");//设置Uri
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (Throwable e) {
            KlevinManager.reportException(e);
            return null;
        }
    }

    public static void installApk(Context context, String path) {
        Logger2.debug("KLEVIN_install", "installAPK ");
        try {
            // A null intent means one of the checks failed, and nothing is launched.
            Intent installIntent = createInstallIntent(path);
            if (installIntent != null) {
                context.startActivity(installIntent);
            }
        } catch(Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    /**
     * Example: with 64,000,000,000 bytes total, total/20 is 3,200,000,000, so the 524,800,000 cap
     * applies and a 100,000,000-byte APK needs 624,800,000 bytes available. With 4,000,000,000
     * bytes total, the reserve is 200,000,000.
     */
    public static boolean hasEnoughSpace(File apkFile) {
        long apkSize = apkFile.length();
        long totalSize = FileUtils.getTotalSpace();
        long availableSize = FileUtils.getAvailableSpace();
        // the apk size plus a reserve of 1/20 of the total storage, capped at 524800000 bytes
        return availableSize >= Math.min(524800000L, totalSize / 20) + apkSize;
    }

}
