/*
 * Persistence the downloader writes on state changes and reads back once when it is built.
 */
package com.tencent.klevin.download.engine.store;

import com.tencent.klevin.download.engine.DownloadInfo;

import java.util.List;

/** 下载任务的持久化，让任务在进程重启后还在。 */
public interface DownloadStore {
    void save(DownloadInfo info);

    void remove(String taskId);

    List<DownloadInfo> loadAll();
}
