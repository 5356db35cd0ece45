/*
 * Process-wide click throttle shared by all callers.
 */
package com.tencent.klevin.utils;

import android.os.SystemClock;

/** 连点过滤：与上一次点击相隔不到 500 ms 的点击算作连点。 */
public final class ClickUtils {
    private static final long INTERVAL_MS = 500;
    /**
     * Starting one interval back means the very first click is never counted as fast.
     */
    private static long lastClickTime = -INTERVAL_MS;

    private ClickUtils() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < INTERVAL_MS;
        lastClickTime = now;
        return fast;
    }
}
