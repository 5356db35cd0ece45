/*
 * A static holder for the LoaderConfig last passed to init. fetch and error each copy the volatile
 * field into a local once, so a concurrent init cannot swap the config in the middle of a call.
 */
package com.tencent.klevin.core.loader;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** 图片加载所用的设置；初始化之前按 URLConnection 取数据、不写日志。 */
public final class LoaderManager {
    private static volatile LoaderConfig config;

    private LoaderManager() {
    }

    /**
     * Passing a null config goes back to the default URL fetch and silent error logging.
     */
    public static void init(Context context, LoaderConfig loaderConfig) {
        config = loaderConfig;
    }

    public static byte[] fetch(String url) throws IOException {
        LoaderConfig current = config;
        if (current != null && current.fetcher != null) {
            return current.fetcher.fetch(url);
        }
        // Reads the whole stream into memory in 8 KB chunks. try-with-resources closes the stream
        // even when read throws, and any IOException propagates to the caller.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        LoaderConfig current = config;
        if (current != null && current.logger != null) {
            current.logger.e(tag, msg, tr);
        }
    }
}
