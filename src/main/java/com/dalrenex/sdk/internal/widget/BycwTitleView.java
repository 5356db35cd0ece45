/*
 * A title bar inflated from a layout with a close label, a title and a right label. The
 * constructor tints the text and the back icon with the default color. It also makes close call
 * onBackPressed on the hosting Activity. updateTitle later resets the text, color and right-label
 * visibility, and the getters expose the three views so callers can replace their listeners.
 */
package com.dalrenex.sdk.internal.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrenex.sdk.R;

public final class BycwTitleView extends LinearLayout {
  public final TextView closeView;
  public final TextView titleView;
  public final TextView rightView;

  public BycwTitleView(Context context) {
    // Every constructor ends in the three-argument one, so inflation and view lookup happen once
    // per instance.
    this(context, null);
  }

  public BycwTitleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BycwTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Attaching to root adds the layout's children to this LinearLayout, which the findViewById
    // calls below rely on.
    LayoutInflater.from(context).inflate(R.layout.bycw_sdk_titleview, this, true);
    closeView = findViewById(R.id.bycw_sdk_close);
    titleView = findViewById(R.id.bycw_sdk_tvTitle);
    rightView = findViewById(R.id.bycw_sdk_tvRight);
    int defaultColor = getResources().getColor(R.color.bycw_sdk_font_33);
    titleView.setTextColor(defaultColor);
    closeView.setTextColor(defaultColor);
    Drawable closeIcon = getResources().getDrawable(R.drawable.bycw_sdk_ic_back);
    closeIcon.setTint(defaultColor);
    closeView.setCompoundDrawablesWithIntrinsicBounds(closeIcon,null,null,null);
    closeView.setOnClickListener(v -> {
      // If the context is a wrapper and not the Activity itself, the click does nothing.
      if (getContext() instanceof Activity) {
        ((Activity) getContext()).onBackPressed();
      }
    });
  }

  public final void updateTitle(String title, int fontColor, boolean showRightView){
    // fontColor is a color resource id, not a color value. 0 falls back to bycw_sdk_font_33.
    int color = getResources().getColor(fontColor == 0 ? R.color.bycw_sdk_font_33 : fontColor);
    titleView.setText(title);
    titleView.setTextColor(color);
    closeView.setTextColor(color);
    rightView.setTextColor(color);
    rightView.setVisibility(showRightView  ? VISIBLE : GONE);
    // Close is always shown again, even if a caller hid it.
    closeView.setVisibility(VISIBLE);
    Drawable closeIcon = getResources().getDrawable(R.drawable.bycw_sdk_ic_back);
    closeIcon.setTintList(ColorStateList.valueOf(color));
    closeView.setCompoundDrawablesWithIntrinsicBounds(closeIcon,null,null,null);
  }
  public TextView getClose() {
    return closeView;
  }

  public TextView getTitle() {
    return titleView;
  }

  public TextView getTvRight() {
    return rightView;
  }
}
