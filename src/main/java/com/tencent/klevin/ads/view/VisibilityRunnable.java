/*
 * Shows the reward activity's loading view when constructed with true and hides it as GONE
 * otherwise; any Throwable from the call is reported through KlevinManager instead of thrown.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class VisibilityRunnable implements Runnable {

    final RewardAdActivity activity;
    final boolean visible;

    VisibilityRunnable(RewardAdActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        try {
            activity.loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

}
