/*
 * Broadcast receiver for the splash ad. On any received intent it reports the ad detail closed
 * with type 1 and then closes the ad, in that order, sending exceptions to KlevinManager.
 */
package com.tencent.klevin.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.KlevinManager;

class SplashCloseReceiver extends BroadcastReceiver {
    final SplashAdView splashView;

    SplashCloseReceiver(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.splashView.onAdDetailClosed(1);
            this.splashView.onAdClosed();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
