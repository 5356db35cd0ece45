/*
 * Converts between dp and pixels with the current display density and reads the screen width in
 * pixels; every call reads the metrics again, so results follow configuration changes.
 */
package com.tencent.klevin.utils;

import android.content.Context;

/** dp 与像素的换算。 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28; negative results round toward zero.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dip) {
        return dp2px(context, dip);
    }

    public static float px2dp(Context context, int px) {
        // No rounding, so the result can be fractional, e.g. 28 px at density 2.75 gives about
        // 10.18.
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
