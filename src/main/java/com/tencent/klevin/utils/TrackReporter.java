/*
 * Sends third-party tracking requests. Each URL has its macros replaced with event values, and the
 * filled URL is sent as a GET on TaskExecutor. send tries up to three times and stops at the first
 * 2xx response. Failures are only logged, so callers never learn the outcome.
 */
package com.tencent.klevin.utils;

import android.content.Context;

import com.tencent.klevin.base.log.Logger2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** 第三方监测：把地址里的宏替换成事件值后 GET，失败时重试。 */
public final class TrackReporter {
    private static final TrackReporter INSTANCE = new TrackReporter();
    private static final int ATTEMPTS = 3;

    /**
     * volatile so a context set by init is seen by other threads.
     */
    private volatile Context context;

    private TrackReporter() {
    }

    public static TrackReporter getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void report(List<String> urls, final String value, final String macro) {
        // A null list is ignored and empty URLs are skipped, unlike the map overload.
        if (urls == null) {
            return;
        }
        for (final String url : urls) {
            if (StringUtils.isNotEmpty(url)) {
                // replace swaps every occurrence of macro in the URL.
                TaskExecutor.getInstance().execute(() -> send(url.replace(macro, value)));
            }
        }
    }

    /** 每个地址里的宏（macros 的键）换成对应的值后请求。 */
    public void report(List<String> urls, Map<String, Object> macros) {
        for (final String url : urls) {
            String filled = url;
            for (Map.Entry<String, Object> macro : macros.entrySet()) {
                // Macros are applied one after another in the map's iteration order, and each
                // value goes through String.valueOf, so null becomes "null".
                filled = filled.replace(macro.getKey(), String.valueOf(macro.getValue()));
            }
            final String target = filled;
            TaskExecutor.getInstance().execute(() -> send(target));
        }
    }

    private static void send(String url) {
        for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Integer division keeps only the hundreds digit, e.g. 204 / 100 = 2 ends the
                // loop. Any other status retries at once without a delay, and after three attempts
                // the event is dropped.
                if (connection.getResponseCode() / 100 == 2) {
                    return;
                }
            } catch (IOException e) {
                // Only IOExceptions are logged; non-2xx responses retry silently.
                Logger2.w("KLEVINSDK_track", "track attempt " + attempt + " failed: " + e);
            } finally {
                if (connection != null) {
                    // The connection is closed after every attempt, including the successful one.
                    connection.disconnect();
                }
            }
        }
    }
}
