/*
 * Decides whether an ad view counts as seen by combining view state, window focus and the visible
 * area clipped by its parents.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/** 广告 View 是否算作看得见：已显示，露出的面积不小于给定比例，需要时窗口还须有焦点。 */
public final class ViewVisibilityUtils {
    private ViewVisibilityUtils() {
    }

    /**
     * @param minPixels   露出的面积至少这么多像素
     * @param ratio       露出的面积占 View 面积的最小比例
     * @param needFocus   为 true 时窗口还须有焦点
     */
    public static boolean isViewVisible(Context context, View view, int minPixels, double ratio, boolean needFocus) {
        // A null view, a view or ancestor not shown, or no window focus when required all fail at
        // once.
        if (view == null || !view.isShown() || (needFocus && !view.hasWindowFocus())) {
            return false;
        }
        Rect rect = new Rect();
        // getGlobalVisibleRect is false when the view is clipped away entirely.
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // The areas are computed as long so that large views cannot overflow int.
        long shown = (long) rect.width() * rect.height();
        long total = (long) view.getWidth() * view.getHeight();
        // Example: a 100 x 200 view has total 20000; with a 100 x 100 part showing, shown is
        // 10000, and ratio 0.5 passes because 10000 >= 10000. A zero-size view always fails.
        return total > 0 && shown >= minPixels && shown >= ratio * total;
    }
}
