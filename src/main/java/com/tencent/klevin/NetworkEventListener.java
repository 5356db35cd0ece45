/*
 * Forwards OkHttp call lifecycle callbacks to SdkManager.trackNetworkEvent, passing the call and
 * the callback's name. initHttpClient attaches one instance to the shared client, so every call
 * made with that client passes through here. Each override runs the base EventListener method
 * first and then forwards. Only the nine callbacks overridden below are tracked, and
 * trackNetworkEvent's URL filter decides whether anything is logged.
 */
package com.tencent.klevin;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;

class NetworkEventListener extends EventListener {

    final SdkManager sdkManager;

    NetworkEventListener(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        // The domain name is not passed on; only the call and the event name reach the tracker.
        super.dnsStart(call, domainName);
        sdkManager.trackNetworkEvent(call, "dnsStart");
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        sdkManager.trackNetworkEvent(call, "callStart");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        sdkManager.trackNetworkEvent(call, "responseBodyStart");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        sdkManager.trackNetworkEvent(call, "responseHeadersStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        sdkManager.trackNetworkEvent(call, "secureConnectStart");
    }

    /**
     * The event name passed is the callback's own name: it is the only thing that tells the events
     * apart in the log.
     */
    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        sdkManager.trackNetworkEvent(call, "dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // The address and proxy are dropped; the logged line carries only the URL, a timestamp and
        // the event name.
        sdkManager.trackNetworkEvent(call, "connectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        sdkManager.trackNetworkEvent(call, "secureConnectEnd");
    }

    /**
     * Reported as connectEnd; connectStart above reports the start of the same connection.
     */
    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        sdkManager.trackNetworkEvent(call, "connectEnd");
    }
}
