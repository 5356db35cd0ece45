/*
 * Each statistics call becomes one JSON object, and a TaskExecutor thread POSTs it to the address
 * read by init. Before init runs, or when the setting is absent, the body is only logged at debug
 * level. reportEvent and reportMessage build the same body and differ only in the kind field. The
 * body also carries the app id from the current config and the SDK version.
 */
package com.tencent.klevin.core.report;

import android.content.Context;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 统计事件与消息：每条作为一个 JSON 对象在后台 POST 到统计地址（接入方 meta-data
 * {@link SdkEnvironment#STATS_URL_KEY}）；没有配置地址时只写日志。
 */
public final class Reporter {
    private static final String TAG = "KLEVINSDK_report";

    /**
     * Stays null until init runs or when the setting is missing. It is volatile so reporting
     * threads see the value written by init.
     */
    private static volatile String statsUrl;

    private Reporter() {
    }

    /**
     * Call once the SDK environment can answer getSetting; calling it again rereads the address.
     */
    public static void init(Context context) {
        statsUrl = SdkEnvironment.getInstance().getSetting(SdkEnvironment.STATS_URL_KEY, null);
    }

    public static void reportEvent(String module, String requestId, String event, int code, String msg, String extInfo,
                                   int level, String traceId, String result, Sspservice.Position position, int count) {
        report("event", module, requestId, event, code, msg, extInfo, level, traceId, result, count);
    }

    public static void reportMessage(String module, String requestId, String event, int code, String msg, String extInfo,
                                     int level, String traceId, String result, Sspservice.Position position, int count) {
        report("message", module, requestId, event, code, msg, extInfo, level, traceId, result, count);
    }

    /**
     * The body is built on the caller's thread, so time records when the event was reported, not
     * when it was sent. When no config exists yet, app_id is an empty string. If a put throws
     * JSONException, the report is logged and dropped before any network work.
     */
    private static void report(String kind, String module, String requestId, String event, int code, String msg,
                               String extInfo, int level, String traceId, String result, int count) {
        final JSONObject body = new JSONObject();
        try {
            KlevinConfig config = SdkEnvironment.getInstance().getConfig();
            body.put("kind", kind).put("module", module).put("request_id", requestId).put("event", event)
                    .put("code", code).put("msg", msg).put("ext_info", extInfo).put("level", level)
                    .put("trace_id", traceId).put("result", result).put("count", count)
                    .put("app_id", config == null ? "" : config.getAppId()).put("sdk_ver", KlevinManager.VERSION)
                    .put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger2.e(TAG, "bad report " + event, e);
            return;
        }
        // The field is read once so that the null check and the posted address agree, even if init
        // runs at the same moment.
        final String url = statsUrl;
        if (url == null) {
            Logger2.debug(TAG, "no stats address, dropped: " + body);
            return;
        }
        TaskExecutor.getInstance().execute(() -> post(url, body));
    }

    /**
     * Runs on an executor thread; every failure ends here as a warning, with no retry. An
     * IOException from connecting, writing or reading the status is logged. A non-2xx status is
     * logged too: 404 / 100 = 4, so it warns, while 204 / 100 = 2 passes.
     */
    private static void post(String address, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // The 10-second connect and read timeouts bound how long one report can hold a worker
            // thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream before getResponseCode finishes sending the body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                Logger2.w(TAG, "report answered HTTP " + status);
            }
        } catch (IOException e) {
            Logger2.w(TAG, "report failed: " + e);
        } finally {
            // disconnect runs on success and failure alike, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
