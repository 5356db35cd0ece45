package com.tencent.klevin.c.e;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

/** 请求过程的事件（每个都默认不做事）。 */
public class z {
    /** 开始调用。 */
    public void b(i call) {
    }

    /** 开始域名解析。 */
    public void a(i call, String domainName) {
    }

    /** 域名解析完成。 */
    public void a(i call, String domainName, List<InetAddress> addresses) {
    }

    /** 开始连接。 */
    public void a(i call, InetSocketAddress address, Proxy proxy) {
    }

    /** 开始 TLS 握手。 */
    public void g(i call) {
    }

    /** TLS 握手完成。 */
    public void a(i call, A handshake) {
    }

    /** 连接建立。 */
    public void a(i call, InetSocketAddress address, Proxy proxy, I protocol) {
    }

    /** 开始读应答头。 */
    public void f(i call) {
    }

    /** 开始读应答体。 */
    public void e(i call) {
    }
}
