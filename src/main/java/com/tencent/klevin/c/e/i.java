package com.tencent.klevin.c.e;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** 一次 HTTP 调用。 */
public final class i {
    final Call call;

    i(Call call) {
        this.call = call;
    }

    public L l() {
        return new L(call.request());
    }

    /** 异步执行，结果回调 callback（在 HTTP 线程上）。 */
    public void a(final j callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                callback.onFailure(i.this, e);
            }

            @Override
            public void onResponse(Call done, Response response) {
                try {
                    callback.onResponse(i.this, new P(response));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** 同步执行。 */
    public P b() throws IOException {
        return new P(call.execute());
    }
}
