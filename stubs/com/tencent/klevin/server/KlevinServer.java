/*
 * Stand-in for the ad SDK's servers that can't be had here: the config server, the ad server, the
 * stats endpoint, third-party tracking and the hosts that serve APK files, creatives and templates.
 * A small HTTP server on 127.0.0.1:
 *   GET  /api/ad_conf/read?media_app_id=…  the config set for that app (setConfig), as the
 *        config server answers it; an unknown app gets code 404
 *   POST /v2/ssp/get_ads_comp              the ads set for the posted pos_id (addAd), at most
 *        ad_count of them, each stamped with that pos_id; none gives an empty list
 *   POST /report                            keeps the posted event (reports)
 *   GET  /track…                            keeps the tracking hit (tracks)
 *   GET  /files/{name}                      the file's bytes (addFile), honouring Range; a file can
 *        be set to break its next response after some bytes (breakNextAfter) or to come slowly
 *        (slowDown)
 */
package com.tencent.klevin.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KlevinServer implements Closeable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer server;
    private final Map<String, JSONObject> configs = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> breaks = new HashMap<>();
    private final Set<String> slow = new HashSet<>();
    private final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final List<String> tracks = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> configRequests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<Long, List<JSONObject>> ads = new HashMap<>();
    private int adRequestCount;

    public KlevinServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The config the server holds for an app; conf is sent Base64-encoded when base64 is set. */
    public synchronized void setConfig(String appId, String conf, boolean base64) throws JSONException {
        setConfigAnswer(appId, new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject()
                .put("match_rule", "media_app_id").put("confName", appId)
                .put("conf", base64 ? Base64.encodeToString(conf.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) : conf)));
    }

    /** The whole answer for an app, as the operator left it (e.g. an error code or a missing field). */
    public synchronized void setConfigAnswer(String appId, JSONObject answer) {
        configs.put(appId, answer);
    }

    /** An ad the ad server gives for the position (an ad object as the SDK reads it). */
    public synchronized void addAd(long posId, JSONObject ad) {
        List<JSONObject> list = ads.get(posId);
        if (list == null) {
            list = new ArrayList<>();
            ads.put(posId, list);
        }
        list.add(ad);
    }

    public synchronized void addFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    /** The file is sent in 16 KiB pieces 10 ms apart, as over a slow network. */
    public synchronized void slowDown(String name) {
        slow.add(name);
    }

    /** The next response for the file stops after this many bytes, as a dropped connection does. */
    public synchronized void breakNextAfter(String name, int bytes) {
        breaks.put(name, bytes);
    }

    public List<JSONObject> reports() {
        return reports;
    }

    public List<String> tracks() {
        return tracks;
    }

    public List<String> configRequests() {
        return configRequests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/api/ad_conf/read")) {
                String appId = query(exchange, "media_app_id");
                configRequests.add(exchange.getRequestURI().toString());
                JSONObject answer;
                synchronized (this) {
                    answer = configs.get(appId);
                }
                send(exchange, 200, (answer != null ? answer
                        : new JSONObject().put("code", 404).put("msg", "unknown app " + appId)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v2/ssp/get_ads_comp")) {
                send(exchange, 200, answerAds(new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)))
                        .toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/report")) {
                reports.add(new JSONObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/track")) {
                tracks.add(exchange.getRequestURI().toString());
                send(exchange, 204, null);
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
            } else {
                send(exchange, 404, null);
            }
        } catch (JSONException e) {
            send(exchange, 400, null);
        }
    }

    private synchronized JSONObject answerAds(JSONObject request) throws JSONException {
        long posId = request.getLong("pos_id");
        List<JSONObject> held = ads.get(posId);
        JSONArray answer = new JSONArray();
        for (int i = 0; held != null && i < held.size() && i < request.optInt("ad_count", 1); i++) {
            answer.put(new JSONObject(held.get(i).toString()).put("pos_id", posId));
        }
        return new JSONObject().put("request_id", "req-" + ++adRequestCount).put("ads", answer);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        Integer breakAfter;
        boolean slowly;
        synchronized (this) {
            bytes = files.get(name);
            breakAfter = breaks.remove(name);
            slowly = slow.contains(name);
        }
        if (bytes == null) {
            send(exchange, 404, null);
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // Only an open-ended range such as bytes=100- is honoured. A closed range such as
        // bytes=0-99, a suffix range or a list of ranges fails the match and gets the whole file
        // with 200. HTTP allows a server to do that, but a server that supports ranges would
        // answer the closed range with 206.
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            from = Integer.parseInt(matcher.group(1));
            if (from >= bytes.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(exchange, 416, null);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
        OutputStream out = exchange.getResponseBody();
        int end = breakAfter == null ? bytes.length : Math.min(bytes.length, from + breakAfter);
        for (int at = from; at < end; at += slowly ? 16384 : end - at) {
            out.write(bytes, at, Math.min(end - at, slowly ? 16384 : end - at));
            out.flush();
            if (slowly) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        if (breakAfter != null) {
            // Leaves the promised length unsent, so the client sees the connection end early.
            exchange.close();
            return;
        }
        out.close();
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return "";
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
