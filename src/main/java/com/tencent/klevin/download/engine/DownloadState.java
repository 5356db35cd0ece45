/*
 * Lifecycle states a task moves through, stored and reported to listeners.
 */
package com.tencent.klevin.download.engine;

/** 下载任务的状态。 */
public enum DownloadState {
    NONE, CREATE, WAITING, START, PROGRESS, FAILED, PAUSE, RESTART, COMPLETE, DELETE
}
