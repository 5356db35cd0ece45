/*
 * Acknowledges submitted feedback: shows a thank-you toast and returns to page 28 while the
 * request is still the latest.
 */
package support;

import com.dalrenex.sdk.SdkError;

import api.ApiCallback;
import ui.LoginPresenter;

/** 反馈已提交：提示后回到关于页。 */
public class FeedbackCallback implements ApiCallback<Void> {
    private final LoginPresenter presenter;
    private final long requestId;

    public FeedbackCallback(LoginPresenter presenter, long requestId) {
        this.presenter = presenter;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(Void result) {
        presenter.setLoading(false);
        // The overlay is hidden in every case; the toast and the navigation happen only while
        // requestId still equals requestSeq.
        if (presenter.activity != null && requestId == presenter.requestSeq) {
            presenter.activity.showErrorToast("感谢您的反馈");
            presenter.activity.showState(28);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.showError(error.message);
    }
}
