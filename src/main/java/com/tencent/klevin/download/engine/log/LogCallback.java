/*
 * Where the download engine sends its debug, warning and error logs, with an optional throwable.
 */
package com.tencent.klevin.download.engine.log;

/** 下载引擎的日志出口。 */
public interface LogCallback {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg, Throwable e);
}
