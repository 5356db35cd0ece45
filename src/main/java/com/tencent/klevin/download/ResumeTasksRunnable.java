/*
 * Background pass over all stored engine tasks, started once from init, that reattaches handlers
 * to APK downloads so completed and unfinished tasks get handler state again.
 */
package com.tencent.klevin.download;

import android.content.Context;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.engine.DownloadInfo;
import com.tencent.klevin.download.engine.DownloadState;
import com.tencent.klevin.download.engine.DownloadType;
import com.tencent.klevin.utils.NetworkUtils;

import java.util.List;

/**
 * 遍历下载引擎中的所有任务，为已完成或未完成的APK下载任务恢复对应的处理器
 */
class ResumeTasksRunnable implements Runnable {
    final ApkDownloadManager manager;
    final Context context;

    ResumeTasksRunnable(ApkDownloadManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            List<DownloadInfo> downloadInfoList = manager.downloader.getAllTasks();
            for (DownloadInfo downloadInfo : downloadInfoList) {
                // A completed APK is restored as complete only while its file still exists; a
                // completed task whose file is gone is skipped.
                if (downloadInfo.type == DownloadType.APK && downloadInfo.state == DownloadState.COMPLETE && downloadInfo.isFileExist()) {
                    manager.getOrCreateTask(downloadInfo).onComplete(downloadInfo);
                } else if (downloadInfo.type == DownloadType.APK && downloadInfo.state != DownloadState.COMPLETE
                        && downloadInfo.state != DownloadState.FAILED && downloadInfo.progress != 100) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        manager.getOrCreateTask(downloadInfo).onPause(downloadInfo);
                    }
                }
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
