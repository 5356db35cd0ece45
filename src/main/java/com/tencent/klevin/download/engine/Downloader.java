/*
 * Contract for the process-wide downloader: callers start, pause or delete tasks by ID, read
 * snapshots of their state and register listeners for changes.
 */
package com.tencent.klevin.download.engine;

import java.util.List;

/** 可断点续传的下载器。 */
public interface Downloader {
    /** 开始或继续一个任务：0 已开始，1 任务已在下载，-1 请求无效。 */
    int start(DownloadRequest request);

    void pause(String taskId);

    /** 停止任务，删除文件与记录。 */
    void delete(String taskId);

    /** 任务快照；没有时为 null。 */
    DownloadInfo getTask(String taskId);

    /** 所有任务的快照，从不为 null。 */
    List<DownloadInfo> getAllTasks();

    void registerListener(DownloadListener listener);
}
