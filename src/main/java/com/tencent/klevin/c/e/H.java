package com.tencent.klevin.c.e;

/** SDK 共用的 HTTP 客户端。 */
public final class H {
    /** 初始化时建好；之前的请求用默认设置的客户端。 */
    public static G a;

    private H() {
    }

    public static i a(L request) {
        G client = a;
        if (client == null) {
            client = new G.a_2(true).a();
        }
        return new i(client.client.newCall(request.request));
    }
}
