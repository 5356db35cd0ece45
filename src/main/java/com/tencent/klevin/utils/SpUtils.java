/*
 * Reads and writes strings in one private SharedPreferences file.
 */
package com.tencent.klevin.utils;

import android.content.Context;

/** SDK 的 SharedPreferences（klevin_sdk）。 */
public final class SpUtils {
    private static final String NAME = "klevin_sdk";

    private SpUtils() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        // defaultValue is returned when the key is absent.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply commits to memory at once and writes to disk in the background without reporting
        // failure.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
