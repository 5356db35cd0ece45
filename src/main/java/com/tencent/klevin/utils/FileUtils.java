/*
 * Reads and writes whole files, assets and zip archives, deletes trees, and picks the SDK's cache
 * and data roots. createFile is the shared step that makes parent directories before writeBytes
 * and unzip write. The readers split on failure handling: readString and readAsset return null on
 * any IOException, while readBytes and writeBytes let it propagate. Space figures come from StatFs
 * on the data partition.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** 文件读写与 SDK 目录的根目录（有外部存储时用外部的应用目录）。 */
public final class FileUtils {
    private FileUtils() {
    }

    /** 文件不存在或读不出时为 null。 */
    public static String readString(File file) {
        // A null file, a directory or a missing path all give null without touching the disk.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** 文件不存在时为 null。 */
    public static byte[] readBytes(File file) throws IOException {
        // Unlike readString, read errors on an existing file are thrown to the caller.
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** 读出 assets 里的文本；读不出时为 null。 */
    public static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The stream is copied in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** assets 里的文件在 WebView 里的地址。 */
    public static String getAssetPath(Context context, String path) {
        // context is not used; the address is only the prefix joined to path.
        return "file:///android_asset/" + path;
    }

    /** 建好上级目录与空文件；文件已存在也算成功。 */
    public static boolean createFile(File file) {
        try {
            File parent = file.getParentFile();
            // mkdirs failing on a parent that does not exist means the file cannot be made, so
            // false is returned without trying.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            // An existing file is left as it is, so writeBytes with append false still truncates
            // it through FileOutputStream.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static void writeBytes(byte[] bytes, File file, boolean append) throws IOException {
        // Turns createFile's false into an IOException so callers see one kind of failure.
        if (!createFile(file)) {
            throw new IOException("cannot create " + file);
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(bytes);
        }
    }

    /** 删除文件或整个目录。 */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete fails on a non-empty directory; listFiles
        // is null for plain files, and delete results are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    public static File getCacheRootDir(Context context) {
        // The external app-specific directory is null when external storage is unavailable, so
        // internal storage is the fallback.
        File external = context.getExternalCacheDir();
        return external != null ? external : context.getCacheDir();
    }

    public static File getDataRootDir(Context context) {
        File external = context.getExternalFilesDir(null);
        return external != null ? external : context.getFilesDir();
    }

    /** 数据分区的总空间（字节）。 */
    public static long getTotalSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are long, so large partitions do not overflow int.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /** 数据分区的可用空间（字节）。 */
    public static long getAvailableSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** 把 zip 解压到目录下（目录里原有的先删掉）。 */
    public static void unzip(File zip, File dir) throws IOException {
        // The target directory is wiped first, so files from an earlier unzip never stay behind.
        delete(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Entry names are joined to dir as they are, so nested names create subdirectories
                // through createFile.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else if (createFile(file)) {
                    // Files.copy reads the zip stream only up to the end of the current entry, and
                    // the next getNextEntry moves on.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } else {
                    throw new IOException("cannot create " + file);
                }
            }
        }
    }
}
