/*
 * Receives every state change the downloader reports for its tasks.
 */
package com.tencent.klevin.download.engine;

/** 任务状态变化；在下载线程上回调，info 是变化后的快照。 */
public interface DownloadListener {
    void onStateChanged(DownloadState newState, DownloadInfo info);
}
