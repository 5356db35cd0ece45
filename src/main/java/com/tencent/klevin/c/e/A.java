package com.tencent.klevin.c.e;

import okhttp3.Handshake;

/** TLS 握手结果。 */
public final class A {
    final Handshake handshake;

    A(Handshake handshake) {
        this.handshake = handshake;
    }
}
