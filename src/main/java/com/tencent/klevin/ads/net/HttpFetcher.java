/*
 * Performs a blocking GET through SharedHttpClient and returns the whole response body as bytes.
 */
package com.tencent.klevin.ads.net;

import com.tencent.klevin.core.loader.Fetcher;
import com.tencent.klevin.utils.SharedHttpClient;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** 经 SDK 的 HTTP 客户端取回资源。 */
public class HttpFetcher implements Fetcher {
    @Override
    public byte[] fetch(String url) throws IOException {
        // try-with-resources closes the response on every path, including when the status check
        // throws.
        try (Response response = SharedHttpClient.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            // Any status outside 200 to 299, such as 304 or 404, or a missing body becomes an
            // IOException that carries the code and the URL.
            if (response.code() / 100 != 2 || body == null) {
                throw new IOException("HTTP " + response.code() + ": " + url);
            }
            return body.bytes();
        }
    }
}
