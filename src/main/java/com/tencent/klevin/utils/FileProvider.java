/*
 * Maps files under configured directories to content URIs and back, so other apps can open them
 * through this provider. getUriForFile and fileFor both rebuild the name-to-directory table from
 * the provider's XML meta-data on every call through roots. Both compare canonical paths, so links
 * and ".." segments are resolved before matching. The first URI path segment is the root's name
 * and the rest is the path under that root. The provider only reads: openFile opens read-only,
 * query reports name and size, getType picks a MIME type, and insert, delete and update throw.
 */
package com.tencent.klevin.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 以 content:// 地址共享 SDK 目录里的文件（如交给安装器的 APK）。可共享的目录由 provider 的 meta-data
 * {@link #META_DATA_FILE_PROVIDER_PATHS} 指向的 XML 给出：&lt;paths&gt; 下的 cache-path、files-path、
 * external-cache-path、external-files-path、external-path，各带 name 与 path。
 */
public class FileProvider extends ContentProvider {
    public static final String META_DATA_FILE_PROVIDER_PATHS = "com.tencent.klevin.FILE_PROVIDER_PATHS";

    /** 文件不在声明的目录下，或没有这个 provider 时抛出 IllegalArgumentException。 */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Both sides are made canonical so that a file reached through a link or ".." still
        // matches its real root.
        String path = canonical(file);
        // The roots come from a HashMap, so when two roots both contain the file, this code does
        // not fix which one wins.
        for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
            String rootPath = canonical(root.getValue());
            // Requiring the separator after the root stops /data/cache2/x from matching a root at
            // /data/cache; the file may also be the root itself.
            if (path.equals(rootPath) || path.startsWith(rootPath + File.separator)) {
                // The relative part keeps its leading separator, e.g. root "apk" at
                // /data/files/apk and file /data/files/apk/a.apk give "/a.apk" and the path
                // "apk/a.apk"; encoding with "/" allowed keeps subdirectory slashes.
                String relative = path.substring(rootPath.length());
                return new Uri.Builder().scheme("content").authority(authority)
                        .encodedPath(Uri.encode(root.getKey()) + Uri.encode(relative, "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }

    private static Map<String, File> roots(Context context, String authority) {
        // A missing provider or missing meta-data both surface as IllegalArgumentException, which
        // is the failure getUriForFile documents.
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        Map<String, File> roots = new HashMap<>();
        // try-with-resources closes the parser even when parsing throws.
        try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS)) {
            if (parser == null) {
                throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
            }
            // Every start tag is visited; tags that base does not know, such as the enclosing
            // paths tag, give null and are skipped.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = base(context, parser.getName());
                String name = parser.getAttributeValue(null, "name");
                // Entries without a name are dropped, as are entries whose base directory is
                // unavailable, e.g. no external storage. Without path the base itself is the root,
                // and a later entry with the same name replaces an earlier one.
                if (base != null && name != null) {
                    String path = parser.getAttributeValue(null, "path");
                    roots.put(name, path == null ? base : new File(base, path));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
        }
        return roots;
    }

    /**
     * Returns the directory a tag stands for, or null for an unknown tag.
     */
    private static File base(Context context, String tag) {
        switch (tag) {
            case "cache-path":
                return context.getCacheDir();
            case "files-path":
                return context.getFilesDir();
            case "external-cache-path":
                return context.getExternalCacheDir();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-path":
                return Environment.getExternalStorageDirectory();
            default:
                return null;
        }
    }

    private File fileFor(Uri uri) throws FileNotFoundException {
        // The first segment names the root; the rest of the decoded path after "/name" is resolved
        // under that root.
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        File root = roots(getContext(), uri.getAuthority()).get(first);
        if (root == null) {
            throw new FileNotFoundException("Unable to find configured root for " + uri);
        }
        File file = new File(root, uri.getPath().substring(first.length() + 1));
        // A path that no longer starts with the root once made canonical is refused, so ".."
        // segments cannot step out of it.
        if (!canonical(file).startsWith(canonical(root))) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared here, because the roots are read again on each request.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is always opened read-only, whatever mode the caller asks for.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        // .apk is checked first so that installers get the package-archive type. Other extensions
        // go to MimeTypeMap, and a missing or unknown extension falls back to
        // application/octet-stream.
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            // An unknown root gives a null cursor instead of an exception, but a SecurityException
            // from fileFor still propagates.
            file = fileFor(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        // The cursor holds one row with the display name and byte length; File.length gives 0 for
        // a file that does not exist.
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
