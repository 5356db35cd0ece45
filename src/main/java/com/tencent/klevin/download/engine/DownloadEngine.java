/*
 * Holds the single process-wide downloader: init builds it once from the application context, and
 * getDownloader hands that same instance to every caller.
 */
package com.tencent.klevin.download.engine;

import android.content.Context;

/** 下载引擎：进程内一个下载器。 */
public final class DownloadEngine {
    private static volatile Downloader downloader;

    private DownloadEngine() {
    }

    /** 只有第一次调用建立下载器。 */
    public static synchronized void init(Context context, DownloadConfig config) {
        if (downloader == null) {
            downloader = new HttpDownloader(context.getApplicationContext(), config);
        }
    }

    /** 初始化之前为 null。 */
    public static Downloader getDownloader() {
        return downloader;
    }
}
