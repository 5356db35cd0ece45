/*
 * Re-applies the activity's immersive mode whenever the system UI visibility changes, whatever the
 * new visibility value.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

    final BaseActivity activity;

    SystemUiListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        activity.applyImmersiveMode();
    }

}
