/*
 * Log sink with debug, warn and error levels; LoaderManager calls only the three-argument error
 * variant.
 */
package com.tencent.klevin.core.loader;

/** 图片加载的日志出口。 */
public interface LoaderLogger {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
