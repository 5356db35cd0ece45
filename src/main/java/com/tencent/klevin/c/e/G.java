package com.tencent.klevin.c.e;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/** HTTP 客户端（OkHttpClient）。 */
public final class G {
    final OkHttpClient client;

    G(OkHttpClient client) {
        this.client = client;
    }

    /** 客户端的构造器。 */
    public static final class a_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** 参数保留不用。 */
        public a_2(boolean unused) {
        }

        /** 连接超时。 */
        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        /** 读超时。 */
        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        /** 写超时。 */
        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        /** 连接失败时重试。 */
        public a_2 a(boolean retry) {
            builder.retryOnConnectionFailure(retry);
            return this;
        }

        /** 请求过程的事件监听。 */
        public a_2 a(final z listener) {
            builder.eventListener(new EventListener() {
                @Override
                public void callStart(Call call) {
                    listener.b(new i(call));
                }

                @Override
                public void dnsStart(Call call, String domainName) {
                    listener.a(new i(call), domainName);
                }

                @Override
                public void dnsEnd(Call call, String domainName, List<InetAddress> addresses) {
                    listener.a(new i(call), domainName, addresses);
                }

                @Override
                public void connectStart(Call call, InetSocketAddress address, Proxy proxy) {
                    listener.a(new i(call), address, proxy);
                }

                @Override
                public void secureConnectStart(Call call) {
                    listener.g(new i(call));
                }

                @Override
                public void secureConnectEnd(Call call, Handshake handshake) {
                    listener.a(new i(call), new A(handshake));
                }

                @Override
                public void connectEnd(Call call, InetSocketAddress address, Proxy proxy, Protocol protocol) {
                    listener.a(new i(call), address, proxy, new I(protocol));
                }

                @Override
                public void responseHeadersStart(Call call) {
                    listener.f(new i(call));
                }

                @Override
                public void responseBodyStart(Call call) {
                    listener.e(new i(call));
                }
            });
            return this;
        }

        public G a() {
            return new G(builder.build());
        }
    }
}
