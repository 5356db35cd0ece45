/*
 * Background lookup of the engine task matching a download request; the result, possibly null, is
 * handed to ExistingTaskRunnable on the main thread to choose the next step.
 */
package com.tencent.klevin.download;

import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.download.engine.DownloadInfo;
import com.tencent.klevin.utils.ThreadUtils;

/**
 * 后台线程查询已存在的下载任务
 * 检查下载引擎中是否存在相同任务，决定是否复用
 */
class QueryTaskRunnable implements Runnable {
    final ApkDownloadManager manager;
    final DownloadTask task;

    QueryTaskRunnable(ApkDownloadManager manager, DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            DownloadInfo info = null;
            try {
                // The lookup key is the task id, or the URL when the id is empty; an empty id with
                // URL u looks up u.
                String taskId = TextUtils.isEmpty(task.getTaskId()) ? task.getUrl() : task.getTaskId();
                info = manager.downloader.getTask(taskId);
                // Posted to the main thread because the next step may show a toast or start an
                // activity.
                ThreadUtils.runOnMainThread(new ExistingTaskRunnable(this, info));
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.e("KLEVIN_downloadApk", "异常：" + e.toString());
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
