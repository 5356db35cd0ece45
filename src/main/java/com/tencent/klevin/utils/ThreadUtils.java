/*
 * Wraps one main-looper Handler for posting, delaying, cancelling and running work on the main
 * thread. ImpressionTracker and LocalBroadcastHelper schedule through it, so cancelAll(null) also
 * clears their pending work.
 */
package com.tencent.klevin.utils;

import android.os.Handler;
import android.os.Looper;

/** 主线程 Handler 与主线程执行。 */
public final class ThreadUtils {
    /**
     * Bound to the main looper at class load, so posts run on the main thread whichever thread
     * calls.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static Handler getHandler() {
        return MAIN;
    }

    /** 已在主线程时立即执行，否则投递到主线程。 */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously here, so the work is done before the method returns.
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void remove(Runnable runnable) {
        // Removes every pending post of this same Runnable instance.
        MAIN.removeCallbacks(runnable);
    }

    /** 移除以 token 投递的任务与消息；token 为 null 时移除主线程 Handler 上的全部。 */
    public static void cancelAll(Object token) {
        MAIN.removeCallbacksAndMessages(token);
    }
}
