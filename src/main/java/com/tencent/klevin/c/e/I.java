package com.tencent.klevin.c.e;

import okhttp3.Protocol;

/** 连接所用的协议。 */
public final class I {
    final Protocol protocol;

    I(Protocol protocol) {
        this.protocol = protocol;
    }
}
