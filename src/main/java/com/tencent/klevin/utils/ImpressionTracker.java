/*
 * Tracks one ad while it is on screen. observe posts a self-rescheduling Runnable on the main
 * thread that calls the listener every second until stop removes it. The listener feeds playback
 * position back through track(long), and reportPlayDuration stops polling and sends a type-6
 * tracking event with the duration. Listener, progress and the poll Runnable are shared state,
 * touched from the main-thread Handler.
 */
package com.tencent.klevin.utils;

import com.tencent.klevin.ads.bean.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告展示期间的跟踪：展示开始后每秒询问一次 listener（由它报上当前的播放进度），
 * 展示结束时以播放监测（类型 6）报出播放时长。
 */
public class ImpressionTracker {
    /** 展示期间每秒回调一次。 */
    public interface VisibilityListener {
        void onVisible();
    }

    private static final long INTERVAL_MS = 1000;

    private final AdInfo adInfo;
    private VisibilityListener listener;
    private long progress;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onVisible();
            }
            // Re-posting itself keeps the one-second loop going until stop or a new observe
            // removes it.
            ThreadUtils.postDelayed(this, INTERVAL_MS);
        }
    };

    public ImpressionTracker(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void start() {
        // Reuses whatever listener is already set, which may be null; the loop still runs and only
        // skips the callback.
        observe(0L, listener);
    }

    public void stop() {
        ThreadUtils.remove(poll);
    }

    /** delayMillis 之后开始每秒回调 listener。 */
    public void observe(long delayMillis, VisibilityListener listener) {
        this.listener = listener;
        // Removing first means at most one poll is pending, so repeated observe calls do not stack
        // loops.
        ThreadUtils.remove(poll);
        ThreadUtils.postDelayed(poll, delayMillis);
    }

    public void track(VisibilityListener listener) {
        observe(0L, listener);
    }

    /** 记下当前的播放进度。 */
    public void track(long progress) {
        this.progress = progress;
    }

    public void reportProgress(long start, int end) {
        // int end widens to long; this only forwards to reportPlayDuration.
        reportPlayDuration(start, end);
    }

    /** 停止跟踪，报出 start 到 end（不小于记下的进度）的播放时长。 */
    public void reportPlayDuration(long start, long end) {
        stop();
        Map<String, Object> params = new HashMap<>(2);
        params.put("{PLAY_EVENT_TYPE}", "ad_play_duration");
        // The larger of end and the recorded progress is used, e.g. start 0, end 3000, progress
        // 5000 gives 5000.
        params.put("{PLAY_DURATION}", Math.max(end, progress) - start);
        adInfo.trackingEvent(6, params);
    }
}
