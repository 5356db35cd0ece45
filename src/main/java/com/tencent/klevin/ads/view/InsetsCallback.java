/*
 * Window-insets listener that asks WindowInsetsUtils whether the insets mean full screen, passes
 * the answer to the activity's onFullScreenChanged, and returns the insets unchanged.
 */
package com.tencent.klevin.ads.view;

import android.view.View;
import android.view.WindowInsets;

import com.tencent.klevin.utils.WindowInsetsUtils;

class InsetsCallback implements View.OnApplyWindowInsetsListener {

    final BaseActivity activity;

    InsetsCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        activity.onFullScreenChanged(WindowInsetsUtils.isFullScreen(activity, insets));
        return insets;
    }

}
