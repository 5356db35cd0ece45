package com.tencent.klevin.ads.view;

import android.view.MotionEvent;
import android.view.View;

class SplashSwipeListener implements View.OnTouchListener {
    final SplashAdView splashView;
    final float[] touchY;

    SplashSwipeListener(SplashAdView splashAdView, float[] touchY) {
        this.splashView = splashAdView;
        this.touchY = touchY;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event is consumed. The first branch stores the start Y; the second clicks the ad
        // when the finger ended more than 60 px higher, e.g. 500 to 430.
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                if (this.touchY[0] - event.getY() > 60.0f) {
                    this.splashView.clickAd();
                }
                return true;
            }
            return true;
        } else {
            this.touchY[0] = event.getY();
            return true;
        }
    }
}
