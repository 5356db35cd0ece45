/*
 * Single callback that ApkTaskDispatcher invokes, on the main thread, for each task change.
 */
package com.tencent.klevin.download.apk;

/** APK 任务的变化，在主线程回调。 */
public interface ApkTaskListener {
    void onStatusChanged(ApkTask task);
}
