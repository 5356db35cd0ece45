/*
 * Sends every SDK log call through one method that picks two outputs on its own terms. The Android
 * log shows verbose and debug lines only while debug mode is on. The file gets a line when a file
 * level above zero is set and the priority reaches it. The short aliases (d, i, w, e) and the long
 * names all take the same path. Both switches are volatile statics, so a setter called on one
 * thread applies to later calls on any thread.
 */
package com.tencent.klevin.base.log;

import android.util.Log;

import com.tencent.klevin.SdkEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：写入 Android 日志（debug 与 verbose 只在调试模式下）；云端配置了文件日志级别（Android
 * 日志优先级，0 为关闭）时，不低于该级别的日志同时追加到 SDK 数据目录下的 klevin.log。
 */
public final class Logger2 {
    private static volatile boolean debugMode;
    /**
     * The Android priority threshold for the file. Zero or below turns file output off. For
     * example, 5 (WARN) sends warn and error lines to the file but not info.
     */
    private static volatile int fileLogLevel;

    private Logger2() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isDebug() {
        return debugMode;
    }

    public static void setFileLogLevel(int level) {
        fileLogLevel = level;
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        errorWithThrowable(tag, msg, tr);
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        // The stack trace is joined here once, so the Android log and the file get exactly the
        // same text.
        String text = tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr);
        if (priority >= Log.INFO || debugMode) {
            Log.println(priority, tag, text);
        }
        // The volatile field is read once into a local, so the test and the comparison use the
        // same value even if setFileLogLevel runs at the same time.
        int level = fileLogLevel;
        if (level > 0 && priority >= level) {
            writeToFile(priority, tag, text);
        }
    }

    /**
     * Synchronized so that callers on different threads append whole lines and do not interleave.
     * With no SDK context the line is dropped quietly.
     */
    private static synchronized void writeToFile(int priority, String tag, String text) {
        if (SdkEnvironment.getInstance().getContext() == null) {
            return;
        }
        File file = new File(SdkEnvironment.getInstance().getKlevinDataDir(), "klevin.log");
        try (FileWriter writer = new FileWriter(file, true)) {
            // The level letter is the priority minus VERBOSE, clamped to 0..5. ERROR (6) gives
            // index 4, which is 'E'. Anything out of range falls to 'V' or 'A'.
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + ' ' + "VDIWEA".charAt(Math.max(0, Math.min(5, priority - Log.VERBOSE))) + '/' + tag + ": " + text + '\n');
        } catch (IOException e) {
            // A failed file write is reported to the Android log only and is never thrown back to
            // the caller.
            Log.w(tag, "file log failed: " + e);
        }
    }
}
