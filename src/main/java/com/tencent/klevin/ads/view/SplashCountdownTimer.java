/*
 * CountDownTimer that drives the splash skip label. On finish it first ends the countdown state on
 * the view, then schedules the close.
 */
package com.tencent.klevin.ads.view;

import android.os.CountDownTimer;

/** 开屏的跳过倒计时：每秒更新跳过按钮上的秒数，结束时关闭开屏。 */
class SplashCountdownTimer extends CountDownTimer {
    final SplashAdView view;

    SplashCountdownTimer(SplashAdView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Adding 999 before dividing rounds up to whole seconds. 2001 ms left shows 3, 1000 ms
        // shows 1, and 1 ms still shows 1.
        view.countdownText.setText("跳过 " + (millisUntilFinished + 999) / 1000);
    }

    @Override
    public void onFinish() {
        view.finishCountdown();
        view.scheduleClose();
    }
}
