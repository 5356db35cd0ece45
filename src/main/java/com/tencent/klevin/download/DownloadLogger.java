/*
 * Adapts the download engine's log callback to Logger2, passing each tag, message and throwable
 * through unchanged, one Logger2 call per engine call, at debug, warning and error level.
 */
package com.tencent.klevin.download;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.engine.log.LogCallback;

/**
 * 下载日志回调，将下载引擎日志输出到Logger2
 */
class DownloadLogger implements LogCallback {
    final ApkDownloadManager manager;

    DownloadLogger(ApkDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void d(String tag, String msg) {
        Logger2.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Logger2.e(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Logger2.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        Logger2.e(tag, msg, e);
    }
}
