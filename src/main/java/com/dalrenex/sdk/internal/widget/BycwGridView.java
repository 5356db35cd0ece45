/*
 * A GridView that measures itself tall enough to show every row, so it can sit inside a scrolling
 * parent without scrolling itself. Every constructor turns off nested scrolling and over-scroll.
 * After each touch event it lets the parent intercept again.
 */
package com.dalrenex.sdk.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

public final class BycwGridView extends GridView {

  public BycwGridView(Context context) {
    super(context);
    setNestedScrollingEnabled(false);
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  public BycwGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setNestedScrollingEnabled(false);
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  public BycwGridView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setNestedScrollingEnabled(false);
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  public BycwGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setNestedScrollingEnabled(false);
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // 以最大高度测量，使所有条目完整展开。
    int expandSpec = MeasureSpec.makeMeasureSpec(
        Integer.MAX_VALUE >> 7,
        MeasureSpec.AT_MOST
    );
    // The bound Integer.MAX_VALUE >> 7 (16,777,215 px) fits in a MeasureSpec's size bits, and
    // AT_MOST lets the grid report the full height of its rows. The width spec passes through
    // unchanged.
    super.onMeasure(widthMeasureSpec, expandSpec);
    ViewGroup.LayoutParams params = getLayoutParams();
    if (params != null) {
      // Writing the measured height into the layout params pins the view to that expanded height
      // on later layouts.
      params.height = getMeasuredHeight();
    }
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    boolean consume = super.dispatchTouchEvent(ev);
    if (getParent() != null) {
      // Any request made during super's handling to stop the parent from intercepting is undone
      // after each event, so the enclosing scroll container can still take over gestures.
      getParent().requestDisallowInterceptTouchEvent(false);
    }
    return consume;
  }
}
