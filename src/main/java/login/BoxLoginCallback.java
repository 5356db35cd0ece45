package login;

import com.dalrenex.sdk.SdkError;

import api.ApiCallback;
import model.LoginResultInfo;
import ui.LoginPresenter;

/** 盒子 App 授权登录。 */
public class BoxLoginCallback implements ApiCallback<LoginResultInfo> {
    private final LoginPresenter presenter;

    public BoxLoginCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(LoginResultInfo result) {
        presenter.setLoading(false);
        presenter.onLoggedIn(result, null, null);
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.showError(error.message);
    }
}
