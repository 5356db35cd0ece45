/*
 * Wraps a PopupWindow anchored to a parent view. The constructor sets focusability, the dismiss
 * listener and a transparent background. A subclass inflates its content with setContentLayout,
 * and setWindowLayout sizes and shows the window. Call setContentLayout before setWindowLayout,
 * because showing displays whatever content view is set at that moment.
 */
package com.tencent.klevin.ads.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/** 贴在父布局底部的弹出窗：子类给出内容布局，setWindowLayout 定下大小与边距后显示。 */
public class BasePopWindow {
    protected final Context context;
    protected View contentView;
    private final View parentView;
    private final PopupWindow popupWindow;

    public BasePopWindow(View parentView, boolean focusable, PopupWindow.OnDismissListener dismissListener) {
        this.parentView = parentView;
        this.context = parentView.getContext();
        popupWindow = new PopupWindow(context);
        popupWindow.setFocusable(focusable);
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void setContentLayout(int layoutRes) {
        // The layout is inflated with no parent, so the root's own layout attributes are dropped
        // and the window's width and height decide its size.
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        popupWindow.setContentView(contentView);
    }

    /** 宽高与离父布局左边、底边的距离（像素），显示在父布局的左下。 */
    public void setWindowLayout(int width, int height, int marginX, int marginBottom) {
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Offsets are measured from the parent's bottom-start corner. marginX 20 and marginBottom
        // 40 place the window 20 px in from the start edge and 40 px above the bottom.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.START, marginX, marginBottom);
    }

    public void update() {
        // Only a window that is already showing is updated; otherwise nothing happens.
        if (isShowing()) {
            popupWindow.update();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
