/*
 * Values stored in ApkTask.state; a new ApkTask starts at NONE.
 */
package com.tencent.klevin.download.apk;

/** APK 任务的状态（在下载状态之外还有安装中与已安装）。 */
public enum ApkTaskState {
    NONE, CREATE, WAITING, START, PROGRESS, FAILED, PAUSE, RESTART, COMPLETE, INSTALL, INSTALLED, DELETE
}
