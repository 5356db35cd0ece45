/*
 * When a verification code request succeeds, sets the activity's resend deadline 60 seconds ahead
 * on the elapsed-realtime clock, starts the countdown tick, and shows a toast. Because
 * elapsedRealtime is used, changes to the wall clock do not shorten or stretch the wait.
 */
package core;

import android.os.SystemClock;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import api.ApiCallback;
import ui.LoginPresenter;

/** 验证码已发送：开始 60 秒重发倒计时。 */
public class SmsCodeCallback implements ApiCallback<Void> {
    public static final long RESEND_MILLIS = 60000L;

    private final LoginPresenter presenter;

    public SmsCodeCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Void result) {
        presenter.setLoading(false);
        SdkActivity activity = presenter.activity;
        if (activity == null) {
            return;
        }
        activity.resendDeadline = SystemClock.elapsedRealtime() + RESEND_MILLIS;
        activity.tickRetryCountdown();
        activity.showErrorToast("验证码已发送");
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.showError(error.message);
    }
}
