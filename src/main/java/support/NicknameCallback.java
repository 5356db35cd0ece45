/*
 * After profile details are saved, shows a toast, drops the cached account and rebuilds page 19.
 */
package support;

import com.dalrenex.sdk.SdkError;

import api.ApiCallback;
import ui.LoginPresenter;

/** 资料已保存：提示后回到账户设置页，并重新读取账号。 */
public class NicknameCallback implements ApiCallback<Void> {
    private final LoginPresenter presenter;

    public NicknameCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Void result) {
        presenter.setLoading(false);
        if (presenter.activity != null) {
            presenter.activity.showErrorToast("资料已保存");
            // Nulling the account makes the next AccountCallback treat its arrival as awaited, so
            // page 19 is rebuilt again with fresh data.
            presenter.activity.account = null;
            presenter.activity.showState(19);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.showError(error.message);
    }
}
