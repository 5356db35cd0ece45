package com.tencent.klevin.lib.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.tencent.klevin.core.loader.LoaderManager;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.ThreadUtils;

import java.io.IOException;
import java.util.EnumSet;

/**
 * 图片加载：get().load(url).cachePolicy(…).config(…).into(view)。数据经 LoaderManager 的 fetcher 在后台取回，
 * 解码后在主线程显示，并按缓存策略放进内存缓存。
 */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    private volatile LruCache<String, Bitmap> memory = newCache(8 * 1024 * 1024);

    private ImageLoader() {
    }

    private static LruCache<String, Bitmap> newCache(int bytes) {
        return new LruCache<String, Bitmap>(bytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** 按应用可用内存的八分之一设定内存缓存；可重复调用，已缓存的图片丢弃。 */
    public static void init(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            INSTANCE.memory = newCache(manager.getMemoryClass() * 1024 * 1024 / 8);
        }
    }

    public static ImageLoader get() {
        return INSTANCE;
    }

    public Request load(String url) {
        return new Request(url);
    }

    /** 一次图片请求。 */
    public final class Request {
        private final String url;
        private final EnumSet<CacheControl> policy = EnumSet.noneOf(CacheControl.class);
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

        Request(String url) {
            this.url = url;
        }

        public Request cachePolicy(CacheControl first, CacheControl... more) {
            policy.add(first);
            for (CacheControl control : more) {
                policy.add(control);
            }
            return this;
        }

        public Request config(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        /** 空地址不加载。 */
        public void into(final ImageView view) {
            if (url == null || url.length() == 0) {
                return;
            }
            view.setTag(url);
            Bitmap cached = policy.contains(CacheControl.NO_CACHE) ? null : memory.get(url);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            TaskExecutor.getInstance().execute(() -> {
                try {
                    byte[] bytes = LoaderManager.fetch(url);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = bitmapConfig;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    if (bitmap == null) {
                        return;
                    }
                    if (!policy.contains(CacheControl.NO_STORE)) {
                        memory.put(url, bitmap);
                    }
                    ThreadUtils.runOnMainThread(() -> {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    LoaderManager.error("KLEVIN_image", "load failed: " + url, e);
                }
            });
        }
    }
}
