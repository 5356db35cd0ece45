/*
 * Treats a window as full screen when its insets have no top or bottom system inset, and when no
 * insets are given at all.
 */
package com.tencent.klevin.utils;

import android.app.Activity;
import android.view.WindowInsets;

/** 由窗口边衬判断是否全屏：没有状态栏与导航栏占用的边衬时算全屏。 */
public final class WindowInsetsUtils {
    private WindowInsetsUtils() {
    }

    public static boolean isFullScreen(Activity activity, WindowInsets insets) {
        // Only top and bottom are checked, so side navigation bars do not affect the result.
        return insets == null || (insets.getSystemWindowInsetTop() == 0 && insets.getSystemWindowInsetBottom() == 0);
    }
}
