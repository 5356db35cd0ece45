/*
 * After a sub-account restore call succeeds, shows the toast text given by the caller and reloads
 * the sub-account list. If the activity is gone, only loading is cleared. A failure shows just the
 * error message.
 */
package core;

import com.dalrenex.sdk.SdkError;

import api.ApiCallback;
import ui.LoginPresenter;

/** 小号取回或恢复成功：提示后重新加载小号列表。 */
public class RestoreCallback implements ApiCallback<Void> {
    private final LoginPresenter presenter;
    private final String successToast;

    public RestoreCallback(LoginPresenter presenter, String successToast) {
        this.presenter = presenter;
        this.successToast = successToast;
    }

    @Override
    public void onSuccess(Void result) {
        presenter.setLoading(false);
        if (presenter.activity != null) {
            presenter.activity.showErrorToast(successToast);
            presenter.loadSubAccounts();
        }
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.showError(error.message);
    }
}
