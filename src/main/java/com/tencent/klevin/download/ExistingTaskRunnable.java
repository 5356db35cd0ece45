/*
 * Runs on the main thread with the engine record found for a requested download, possibly null,
 * and picks the next step: install, a toast, a restart through the Wi-Fi check, or the full
 * compliance flow for a new task. Any throwable is reported instead of thrown.
 */
package com.tencent.klevin.download;

import android.widget.Toast;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.engine.DownloadInfo;
import com.tencent.klevin.download.engine.DownloadState;

/**
 * 处理已存在的下载任务，根据状态决定继续下载、安装或提示用户
 */
class ExistingTaskRunnable implements Runnable {
    final QueryTaskRunnable queryTask;
    final DownloadInfo info;

    ExistingTaskRunnable(QueryTaskRunnable queryTask, DownloadInfo info) {
        this.queryTask = queryTask;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            if (info != null) {
                Logger2.i("KLEVIN_downloadApk", "下载任务已存在");
                // A finished task installs its existing file directly; if the file is gone, it
                // goes through the full flow again, compliance screen included.
                if (info.state == DownloadState.COMPLETE) {
                    if (info.isFileExist()) {
                        Logger2.i("KLEVIN_downloadApk", "下载文件已存在");
                        queryTask.manager.installApk(queryTask.manager.context, info.taskId);
                    } else {
                        queryTask.manager.handleDownloadRequest(queryTask.task);
                    }
                } else if (info.state == DownloadState.PROGRESS) {
                    // A download already in progress is not started twice; the user only sees a
                    // toast.
                    Toast.makeText(queryTask.manager.context, "已存在相同下载任务，可在通知栏查看", Toast.LENGTH_SHORT).show();
                } else {
                    // Any other state, such as paused or failed, resumes through the Wi-Fi check
                    // and skips the compliance screen.
                    queryTask.manager.startDownloadWithNetworkCheck(queryTask.task);
                }
            } else {
                queryTask.manager.handleDownloadRequest(queryTask.task);
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
