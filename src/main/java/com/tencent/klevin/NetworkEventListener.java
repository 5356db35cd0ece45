package com.tencent.klevin;

import com.tencent.klevin.c.e.A;
import com.tencent.klevin.c.e.I;
import com.tencent.klevin.c.e.i;
import com.tencent.klevin.c.e.z;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/**
 * Each override calls the superclass first, keeping its behaviour, then passes the call and a
 * fixed event name to SdkManager.trackNetworkEvent.
 */
class NetworkEventListener extends z {

    final SdkManager sdkManager;

    NetworkEventListener(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    @Override
    public void a(i call, String domainName) {
        super.a(call, domainName);
        sdkManager.trackNetworkEvent(call, "dnsStart");
    }

    @Override
    public void b(i call) {
        super.b(call);
        sdkManager.trackNetworkEvent(call, "callStart");
    }

    @Override
    public void e(i call) {
        super.e(call);
        sdkManager.trackNetworkEvent(call, "responseBodyStart");
    }

    @Override
    public void f(i call) {
        super.f(call);
        sdkManager.trackNetworkEvent(call, "responseHeadersStart");
    }

    @Override
    public void g(i call) {
        super.g(call);
        sdkManager.trackNetworkEvent(call, "secureConnectStart");
    }

    /**
     * The overloads of a differ only by parameter list, so the event name passed is the only thing
     * that tells them apart in the log.
     */
    @Override
    public void a(i call, String domainName, List<InetAddress> inetAddressList) {
        super.a(call, domainName, inetAddressList);
        sdkManager.trackNetworkEvent(call, "dnsEnd");
    }

    @Override
    public void a(i call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.a(call, inetSocketAddress, proxy);
        sdkManager.trackNetworkEvent(call, "connectStart");
    }

    @Override
    public void a(i call, A handshake) {
        super.a(call, handshake);
        sdkManager.trackNetworkEvent(call, "secureConnectEnd");
    }

    /**
     * Reported as connectEnd; the three-argument overload above reports connectStart.
     */
    @Override
    public void a(i call, InetSocketAddress inetSocketAddress, Proxy proxy, I protocol) {
        super.a(call, inetSocketAddress, proxy, protocol);
        sdkManager.trackNetworkEvent(call, "connectEnd");
    }
}
