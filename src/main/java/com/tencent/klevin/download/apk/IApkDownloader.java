/*
 * Contract for the APK download service: initialise it with an ApkInitConfig, then start
 * downloads, install by task ID, look up tasks and register listeners for task changes.
 */
package com.tencent.klevin.download.apk;

import android.content.Context;

import java.util.List;

/** APK 下载服务。 */
public interface IApkDownloader {
    void init(Context context, ApkInitConfig config);

    void downloadApk(DownloadTask task);

    void installApk(Context context, String taskId);

    /** 没有时为 null。 */
    ApkTask getTask(String taskId);

    List<ApkTask> getAllTasks();

    void addTaskListener(ApkTaskListener listener);

    void removeTaskListener(ApkTaskListener listener);
}
