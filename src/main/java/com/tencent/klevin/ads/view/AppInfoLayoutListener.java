/*
 * On the first layout pass, sums the widths of the five name-row labels, each measured from its
 * text plus its horizontal padding. When the total exceeds the row's inner width, it hides the
 * separator and both version labels and shows their joined text in the spare label on the
 * description row.
 */
package com.tencent.klevin.ads.view;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;

/**
 * 应用名称一行放不下名称与版本时，版本改到第二行（开发者之后）显示。只在第一次布局后看一次。
 */
class AppInfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextView nameTitle;
    final TextView name;
    final TextView split;
    final TextView versionTitle;
    final TextView versionDesc;
    final LinearLayout nameRow;
    final LinearLayout descRow;
    final TextView versionDescSpare;

    AppInfoLayoutListener(InteractiveActivity activity, TextView nameTitle, TextView name, TextView split,
                          TextView versionTitle, TextView versionDesc, LinearLayout nameRow, LinearLayout descRow,
                          TextView versionDescSpare) {
        this.nameTitle = nameTitle;
        this.name = name;
        this.split = split;
        this.versionTitle = versionTitle;
        this.versionDesc = versionDesc;
        this.nameRow = nameRow;
        this.descRow = descRow;
        this.versionDescSpare = versionDescSpare;
    }

    @Override
    public void onGlobalLayout() {
        try {
            // Removed first so the visibility changes below do not trigger another pass, and so
            // the listener is already unregistered if a later step throws.
            nameRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            float needed = 0;
            for (TextView view : new TextView[] {nameTitle, name, split, versionTitle, versionDesc}) {
                // Margins and any space between the views are not counted, only text width and
                // padding.
                needed += view.getPaint().measureText(view.getText().toString()) + view.getPaddingLeft() + view.getPaddingRight();
            }
            // For example, labels needing 330 px in a 320 px row with 10 px padding on each side
            // (300 px inner width) move the version to the second row.
            if (needed > nameRow.getWidth() - nameRow.getPaddingLeft() - nameRow.getPaddingRight()) {
                split.setVisibility(View.GONE);
                versionTitle.setVisibility(View.GONE);
                versionDesc.setVisibility(View.GONE);
                // Title and value are joined with nothing in between.
                versionDescSpare.setText(versionTitle.getText().toString() + versionDesc.getText());
                versionDescSpare.setVisibility(View.VISIBLE);
                descRow.requestLayout();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
