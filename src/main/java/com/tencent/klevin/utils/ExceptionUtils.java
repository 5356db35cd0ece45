/*
 * Reports a caught throwable through Reporter as an "error" message, carrying its class name,
 * message and full stack trace.
 */
package com.tencent.klevin.utils;

import android.util.Log;

import com.tencent.klevin.core.report.Reporter;

/** 把捕获的异常连同堆栈作为消息上报。 */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    public static void report(Throwable throwable) {
        // String.valueOf turns a null message into "null"; every other argument is fixed for all
        // exceptions.
        Reporter.reportMessage("exception", "", throwable.getClass().getName(), 0, String.valueOf(throwable.getMessage()),
                Log.getStackTraceString(throwable), 0, "", "error", null, 0);
    }
}
