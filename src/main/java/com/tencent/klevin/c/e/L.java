package com.tencent.klevin.c.e;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** HTTP 请求。 */
public final class L {
    final Request request;
    /** 请求的优先级标记（由 O 设置）。 */
    int priority;

    L(Request request) {
        this.request = request;
    }

    public HttpUrl g() {
        return request.url();
    }

    /** 请求的构造器。 */
    public static final class a_2 {
        private final Request.Builder builder = new Request.Builder();

        public a_2 b(String url) {
            builder.url(url);
            return this;
        }

        /** GET 请求。 */
        public a_2 b() {
            builder.get();
            return this;
        }

        /** POST 一个 JSON 请求体。 */
        public a_2 post(String json) {
            builder.post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")));
            return this;
        }

        public L a() {
            return new L(builder.build());
        }
    }
}
