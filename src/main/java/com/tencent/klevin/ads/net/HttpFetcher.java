package com.tencent.klevin.ads.net;

import com.tencent.klevin.c.e.H;
import com.tencent.klevin.c.e.L;
import com.tencent.klevin.c.e.P;
import com.tencent.klevin.core.loader.Fetcher;

import java.io.IOException;

/** 经 SDK 的 HTTP 客户端取回资源。 */
public class HttpFetcher implements Fetcher {
    @Override
    public byte[] fetch(String url) throws IOException {
        try (P response = H.a(new L.a_2().b(url).b().a()).b()) {
            P.Body body = response.l();
            if (response.code() / 100 != 2 || body == null) {
                throw new IOException("HTTP " + response.code() + ": " + url);
            }
            return body.bytes();
        }
    }
}
