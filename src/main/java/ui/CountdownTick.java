/*
 * Runnable posted once for each countdown second; every run just forwards to the activity's
 * tickRetryCountdown.
 */
package ui;

import com.dalrenex.sdk.internal.ui.SdkActivity;

/** 验证码倒计时的每秒一跳。 */
public class CountdownTick implements Runnable {
    private final SdkActivity activity;

    public CountdownTick(SdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tickRetryCountdown();
    }
}
