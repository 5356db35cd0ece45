/*
 * Hands out HTTP calls from one shared OkHttpClient once it is set, and a default client
 * otherwise.
 */
package com.tencent.klevin.utils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** SDK 共用的 HTTP 客户端。 */
public final class SharedHttpClient {
    /** 初始化时建好；之前的请求用默认设置的客户端。 */
    public static OkHttpClient client;

    private SharedHttpClient() {
    }

    public static Call newCall(Request request) {
        // The field is read once into a local, so the null check and the call use the same value.
        OkHttpClient current = client;
        if (current == null) {
            // A new default client is made on every call while the field is null.
            current = new OkHttpClient();
        }
        return current.newCall(request);
    }
}
