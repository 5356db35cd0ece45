/*
 * Singleton entry point for image requests that owns the shared memory cache, weighed in bytes.
 */
package com.tencent.klevin.lib.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * 图片加载：get().load(url 或文件).memoryPolicy(…).config(…).into(view)。数据经 LoaderManager 的 fetcher
 * 在后台取回（文件直接读），解码后在主线程显示，并按缓存策略放进内存缓存。
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Starts at 8 MiB so requests work before init; volatile so a cache swapped by init is seen by
     * loading threads.
     */
    volatile LruCache<String, Bitmap> memory = newCache(8 * 1024 * 1024);

    private ImageLoader() {
    }

    private static LruCache<String, Bitmap> newCache(int bytes) {
        return new LruCache<String, Bitmap>(bytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry by its pixel bytes, so the limit counts memory, not entries.
                return value.getByteCount();
            }
        };
    }

    /** 按应用可用内存的八分之一设定内存缓存；可重复调用，已缓存的图片丢弃。 */
    public static void init(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // E.g. a memory class of 256 MB gives a 32 MiB cache.
            INSTANCE.memory = newCache(manager.getMemoryClass() * 1024 * 1024 / 8);
        }
    }

    public static ImageLoader get() {
        return INSTANCE;
    }

    public ImageLoadRequest load(String url) {
        return new ImageLoadRequest(this, url, null);
    }

    public ImageLoadRequest load(File file) {
        // A null file gives a null key, which into() ignores.
        return new ImageLoadRequest(this, file == null ? null : file.getPath(), file);
    }
}
