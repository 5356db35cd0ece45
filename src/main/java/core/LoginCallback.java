/*
 * Passes a login API result on to the presenter. On success it clears the loading state and calls
 * onLoggedIn with the result and two null arguments. On failure it only shows the error message.
 */
package core;

import com.dalrenex.sdk.SdkError;

import api.ApiCallback;
import model.LoginResultInfo;
import ui.LoginPresenter;

/** 手机验证码登录（盒子授权登录同此）：继续登录流程。 */
public class LoginCallback implements ApiCallback<LoginResultInfo> {
    private final LoginPresenter presenter;

    public LoginCallback(LoginPresenter presenter) {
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
