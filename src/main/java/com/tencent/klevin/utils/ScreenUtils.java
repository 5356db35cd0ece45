/*
 * Reads screen height, status bar height and orientation from the current resources, so values
 * follow configuration changes.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.res.Configuration;

/** 屏幕尺寸与方向。 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 系统状态栏的高度（像素）。 */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such dimension, and that case gives
        // height 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    public static boolean isPortrait(Context context) {
        // Anything other than landscape, including undefined or square, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
