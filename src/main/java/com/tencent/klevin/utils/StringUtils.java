/*
 * Gives null-or-empty string checks and an MD5-based task key for URLs.
 */
package com.tencent.klevin.utils;

/** 字符串判断与由 URL 得出的任务键。 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        // Whitespace is not trimmed, so " " counts as non-empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** 下载任务的 ID：URL 的 MD5。 */
    public static String hashKey(String url) {
        // The same URL always gives the same 32-character key.
        return Md5Utils.md5(url);
    }
}
