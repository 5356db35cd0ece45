package com.tencent.klevin.c.e;

import java.io.Closeable;
import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** HTTP 应答。 */
public final class P implements Closeable {
    final Response response;

    P(Response response) {
        this.response = response;
    }

    /** HTTP 状态码。 */
    public int code() {
        return response.code();
    }

    /** 应答体；没有时为 null。 */
    public Body l() {
        ResponseBody body = response.body();
        return body == null ? null : new Body(body);
    }

    @Override
    public void close() {
        response.close();
    }

    /** 应答体。 */
    public static final class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        public String q() throws IOException {
            return body.string();
        }

        public byte[] bytes() throws IOException {
            return body.bytes();
        }
    }
}
