/*
 * Receives every engine state change, ignores non-APK downloads and forwards each APK event to
 * that task's handler in the manager's taskMap, also queuing installation when a download
 * completes. After the handler step, every APK event is published to ApkTaskDispatcher as a
 * freshly built ApkTask.
 */
package com.tencent.klevin.download;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.apk.ApkTaskDispatcher;
import com.tencent.klevin.download.apk.handler.ApkDownloadHandler;
import com.tencent.klevin.download.engine.DownloadError;
import com.tencent.klevin.download.engine.DownloadInfo;
import com.tencent.klevin.download.engine.DownloadListener;
import com.tencent.klevin.download.engine.DownloadState;
import com.tencent.klevin.download.engine.DownloadType;

/**
 * 下载状态监听器，处理下载状态变化
 */
class ApkDownloadStateListener implements DownloadListener {
    final ApkDownloadManager manager;

    ApkDownloadStateListener(ApkDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStateChanged(DownloadState state, DownloadInfo taskInfo) {
        if (taskInfo.type == DownloadType.APK) {
            if (state == DownloadState.CREATE) {
                // CREATE always installs a new handler and replaces any earlier one for the same
                // id, unlike getOrCreateTask.
                manager.taskMap.put(taskInfo.taskId, new ApkDownloadHandler(manager.context, taskInfo));
            } else if (state == DownloadState.START || state == DownloadState.RESTART) {
                manager.getOrCreateTask(taskInfo).onStart(taskInfo);
            } else if (state == DownloadState.PROGRESS) {
                manager.getOrCreateTask(taskInfo).onProgress(taskInfo);
            } else if (state == DownloadState.PAUSE && taskInfo.state == DownloadState.PAUSE) {
                manager.getOrCreateTask(taskInfo).onPause(taskInfo);
            } else if (state == DownloadState.COMPLETE) {
                manager.getOrCreateTask(taskInfo).onComplete(taskInfo);
                // The handler sees COMPLETE first, then installation is queued on a background
                // thread.
                manager.installApk(manager.context, taskInfo.taskId);
            } else if (state == DownloadState.FAILED) {
                // Only an out-of-space error reaches the handler; other failures, and failures
                // without error details, are only logged.
                if (taskInfo.error != null && taskInfo.error.code == DownloadError.NO_SPACE) {
                    manager.getOrCreateTask(taskInfo).onInstallFailed("安装失败，内存不足", taskInfo);
                } else if (taskInfo.error != null) {
                    Logger2.e("KLEVIN_downloadApk", "apkdownload errorcode:" + taskInfo.error.code + "---apkdownload errormsg:" + taskInfo.error.message);
                } else {
                    Logger2.e("KLEVIN_downloadApk", "apkdownload failed without error detail");
                }
            } else if (state == DownloadState.DELETE) {
                NotificationManager notificationManager = (NotificationManager) manager.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the task's notification and drops its handler; a later event for the
                // same id would create a new one through getOrCreateTask.
                notificationManager.cancel(taskInfo.notificationId);
                manager.taskMap.remove(taskInfo.taskId);
            }
            // Published for every APK event, including WAITING and other states with no branch
            // above; the state shown comes from taskInfo.state through toTaskState, not from the
            // event argument.
            ApkTaskDispatcher.getInstance().notifyTaskChanged(manager.toTaskInfo(taskInfo));
        }
    }
}
