/*
 * Mutable record of one download task that the downloader updates in place, stores and reports;
 * copy() makes the separate snapshots handed to callers, so later updates to the live record don't
 * reach them.
 */
package com.tencent.klevin.download.engine;

import java.io.File;

/** 下载任务的状态与进度。 */
public class DownloadInfo {
    public String taskId;
    public String url;
    public String dir;
    public String fileName;
    public String packageName;
    public String appName;
    public String savedPath;
    public String requestId;
    public String adData;
    public int notificationId;
    /** 0–100。 */
    public int progress;
    /**
     * Bytes expected in all; the downloader sets -1 when the server sends no length.
     */
    public long totalSize;
    public long size;
    public long createTime;
    public DownloadState state = DownloadState.NONE;
    public DownloadType type = DownloadType.APK;
    /** 没有错误时为 null。 */
    public DownloadError error;

    public boolean isFileExist() {
        return savedPath != null && new File(savedPath).isFile();
    }

    /**
     * Field-by-field copy; a new field must be added here too, or snapshots and stored records
     * will lose it.
     */
    public DownloadInfo copy() {
        DownloadInfo copy = new DownloadInfo();
        copy.taskId = taskId;
        copy.url = url;
        copy.dir = dir;
        copy.fileName = fileName;
        copy.packageName = packageName;
        copy.appName = appName;
        copy.savedPath = savedPath;
        copy.requestId = requestId;
        copy.adData = adData;
        copy.notificationId = notificationId;
        copy.progress = progress;
        copy.totalSize = totalSize;
        copy.size = size;
        copy.createTime = createTime;
        copy.state = state;
        copy.type = type;
        copy.error = error;
        return copy;
    }
}
