/*
 * Background job run after a package-added broadcast. Every task with that package name that is
 * COMPLETE or INSTALLED is published as INSTALLED, its downloaded file is deleted and its
 * notification is cancelled.
 */
package com.tencent.klevin.download;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskDispatcher;
import com.tencent.klevin.download.apk.ApkTaskState;
import com.tencent.klevin.utils.FileUtils;

import java.util.List;

/**
 * 检查已安装的应用包名，更新状态并清理通知
 */
class InstalledCheckRunnable implements Runnable {
    final PackageAddedCallback callback;
    final String packageName;

    InstalledCheckRunnable(PackageAddedCallback callback, String packageName) {
        this.callback = callback;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        try {
            List<ApkTask> tasks = callback.manager.getAllTasks();
            for (ApkTask taskInfo : tasks) {
                // Every matching task is handled, so several downloads of the same package are
                // each cleared.
                if (packageName.equals(taskInfo.packageName)) {
                    // Both states are accepted because toTaskState already reports COMPLETE as
                    // INSTALLED once the package is on the device.
                    if (taskInfo.state == ApkTaskState.COMPLETE || taskInfo.state == ApkTaskState.INSTALLED) {
                        taskInfo.state = ApkTaskState.INSTALLED;
                        ApkTaskDispatcher.getInstance().notifyTaskChanged(taskInfo);
                        // The file path is rebuilt from dir and fileName; tasks in other states
                        // keep their files and notifications.
                        FileUtils.deleteFile(taskInfo.dir + "/" + taskInfo.fileName);
                        NotificationManager notificationManager = (NotificationManager) callback.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(taskInfo.notificationId);
                    }
                }
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
