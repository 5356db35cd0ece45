/*
 * Background job that marks a task INSTALL, publishes that change and passes the task's file path
 * to ApkInstallHelper; nothing happens for an unknown task id.
 */
package com.tencent.klevin.download;

import android.content.Context;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskDispatcher;
import com.tencent.klevin.download.apk.ApkTaskState;
import com.tencent.klevin.download.install.ApkInstallHelper;

/**
 * 在后台线程更新任务状态并发起安装
 */
class InstallRunnable implements Runnable {
    final ApkDownloadManager manager;
    final String taskId;
    final Context context;

    InstallRunnable(ApkDownloadManager manager, String taskId, Context context) {
        this.manager = manager;
        this.taskId = taskId;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            ApkTask info = manager.getTask(taskId);
            if (info != null) {
                // getTask builds a new ApkTask, so INSTALL exists only in this published copy and
                // the engine record keeps its own state.
                info.state = ApkTaskState.INSTALL;
                ApkTaskDispatcher.getInstance().notifyTaskChanged(info);
                // Falls back to the manager's application context when the caller passed none.
                ApkInstallHelper.installApk(context != null ? context.getApplicationContext() : manager.context, info.getFilePath());
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
