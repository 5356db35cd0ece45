/*
 * Collects options for one image, then into() shows it: a cached bitmap is set at once, otherwise
 * a background task reads the file or fetches the URL, decodes, scales, transforms, caches and
 * posts the result to the main thread. The view's tag holds the key of its latest request, so a
 * slow result cannot replace a newer image.
 */
package com.tencent.klevin.lib.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.tencent.klevin.core.loader.LoaderManager;
import com.tencent.klevin.core.transform.RoundedCornerTransformation;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

/** 一次图片请求。 */
public final class ImageLoadRequest {
    private final ImageLoader loader;
    private final String key;
    private final File file;
    /**
     * Starts empty, meaning both reading and writing the memory cache are allowed.
     */
    private final EnumSet<CacheControl> policy = EnumSet.noneOf(CacheControl.class);
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private RoundedCornerTransformation transformation;
    /**
     * Zero in either dimension means no scaling.
     */
    private int width;
    private int height;

    ImageLoadRequest(ImageLoader loader, String key, File file) {
        this.loader = loader;
        this.key = key;
        this.file = file;
    }

    /**
     * Flags accumulate across calls; adding one twice has no extra effect.
     */
    public ImageLoadRequest memoryPolicy(CacheControl first, CacheControl... more) {
        policy.add(first);
        for (CacheControl control : more) {
            policy.add(control);
        }
        return this;
    }

    public ImageLoadRequest config(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public ImageLoadRequest transform(RoundedCornerTransformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /**
     * Replaces any earlier transformation, since only one is kept.
     */
    public ImageLoadRequest cornerRadius(int radius) {
        return transform(new RoundedCornerTransformation(radius));
    }

    /** 解码后缩放到这个大小（像素）。 */
    public ImageLoadRequest resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public void into(ImageView view) {
        into(view, null);
    }

    /** 空地址不加载；读不出或解码不了时回调 onError。 */
    public void into(final ImageView view, final ImageLoadCallback callback) {
        if (key == null || key.length() == 0) {
            return;
        }
        // Tagged before the cache check, so any earlier pending load for this view sees a
        // different key and leaves the view alone.
        view.setTag(key);
        Bitmap cached = policy.contains(CacheControl.NO_CACHE) ? null : loader.memory.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            try {
                // A file request reads from disk; a URL request goes through LoaderManager.fetch.
                byte[] bytes = file != null ? FileUtils.readBytes(file) : LoaderManager.fetch(key);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = bitmapConfig;
                // A null byte array and undecodable data both end in the IOException below and
                // reach onError.
                Bitmap decoded = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                if (decoded == null) {
                    throw new IOException("cannot decode " + key);
                }
                // Scales only when both sizes are positive; e.g. resize(200, 0) keeps the decoded
                // size.
                Bitmap bitmap = width > 0 && height > 0 ? Bitmap.createScaledBitmap(decoded, width, height, true) : decoded;
                Bitmap shown = transformation == null ? bitmap : transformation.transform(bitmap);
                if (!policy.contains(CacheControl.NO_STORE)) {
                    // The transformed bitmap is cached under the key alone, so a later request for
                    // the same key with another radius gets this shape.
                    loader.memory.put(key, shown);
                }
                ThreadUtils.runOnMainThread(() -> {
                    // Leaves the view alone if it was rebound to another key meanwhile, yet still
                    // reports success to the callback.
                    if (key.equals(view.getTag())) {
                        view.setImageBitmap(shown);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            } catch (IOException | RuntimeException e) {
                LoaderManager.error("KLEVIN_image", "load failed: " + key, e);
                if (callback != null) {
                    ThreadUtils.runOnMainThread(() -> callback.onError(e));
                }
            }
        });
    }
}
