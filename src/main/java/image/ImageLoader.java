/*
 * Loads a bitmap for an ImageView off the main thread and applies it on the main thread. The
 * view's tag acts as a guard: load and displayQr both tag the view with the source string first,
 * and show applies a bitmap only if the tag still equals that source. A two-thread pool runs the
 * downloads, so at most two fetch at once and the rest wait in the queue.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 在后台线程加载图片，在主线程显示；成功显示后运行 onLoaded。 */
public final class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    /** 空地址不加载，视图保持原样。 */
    public static void load(ImageView view, String url, Runnable onLoaded) {
        if (view == null || url == null || url.trim().length() == 0) {
            return;
        }
        // The trimmed address is what gets tagged and later compared, so surrounding spaces do not
        // break the tag match.
        final String address = url.trim();
        view.setTag(address);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = download(address);
            MAIN.post(() -> show(view, address, bitmap, onLoaded));
        });
    }

    /** 二维码：http(s) 地址、data:image URI 或裸 Base64。 */
    public static void displayQr(ImageView view, String data, Runnable onLoaded) {
        // data must be non-null, because it is trimmed before any check.
        String value = data.trim();
        if (value.startsWith("http://") || value.startsWith("https://")) {
            load(view, value, onLoaded);
            return;
        }
        int comma = value.indexOf(',');
        // For a data:image URI, only the text after the first comma is decoded, and any other
        // value is decoded whole as Base64. This decoding runs on the calling thread.
        String base64 = value.startsWith("data:image") && comma > 0 ? value.substring(comma + 1) : value;
        view.setTag(value);
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            show(view, value, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), onLoaded);
        } catch (IllegalArgumentException e) {
            // 不是有效的 Base64：视图保持原样。
        }
    }

    private static void show(ImageView view, String source, Bitmap bitmap, Runnable onLoaded) {
        // 视图已换成别的图片地址时丢弃这次结果。
        if (bitmap == null || !source.equals(view.getTag())) {
            return;
        }
        view.setImageBitmap(bitmap);
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    private static Bitmap download(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // A 10 s connect timeout and a 15 s read timeout bound how long one slow address can
            // occupy a pool thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
