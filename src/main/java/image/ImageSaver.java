/*
 * Writes a bitmap as a PNG into the shared pictures collection on a background thread and reports
 * the outcome on the main thread. Every failure reaches the Callback as false, and no exception
 * reaches the caller. saveToGallery passes only the application context to the worker, so the
 * calling activity is not held while the save runs.
 */
package image;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 把图片存入相册（API 29 起经 MediaStore，之前写入公共图片目录），结果回到主线程。 */
public final class ImageSaver {
    public interface Callback {
        void onResult(boolean ok);
    }

    /**
     * With a single thread, saves run one at a time in the order they were submitted.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ImageSaver() {
    }

    public static void saveToGallery(Context context, Bitmap bitmap, Callback callback) {
        final Context app = context.getApplicationContext();
        executor.execute(() -> {
            // The name is a fixed prefix plus the current time in milliseconds, so two saves
            // started in the same millisecond get the same name.
            boolean ok = save(app, bitmap, "bycw_" + System.currentTimeMillis() + ".png");
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(ok));
        });
    }

    private static boolean save(Context context, Bitmap bitmap, String name) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert returns null when the resolver refuses the new row, and that counts as a
                // failed save.
                if (uri == null) {
                    return false;
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // The quality value of 100 has no effect for PNG, which is lossless.
                    return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The directory is created if it is missing, and the save fails if it cannot be
            // created.
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
