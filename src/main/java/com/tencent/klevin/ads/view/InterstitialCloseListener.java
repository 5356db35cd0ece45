/*
 * Closes an interstitial ad on click. onAdClosed runs first so the close is tracked and posted,
 * then the activity finishes; overridePendingTransition right after finish makes the fade apply to
 * this exit.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class InterstitialCloseListener implements View.OnClickListener {
    final BaseInterstitialAdActivity activity;

    InterstitialCloseListener(BaseInterstitialAdActivity interstitialAdActivity) {
        this.activity = interstitialAdActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            this.activity.onAdClosed();
            this.activity.finish();
            this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
