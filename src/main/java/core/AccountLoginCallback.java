/*
 * Finishes an account-and-password login by clearing the loading state and passing the result,
 * with the credentials it was created with, to presenter.onLoggedIn.
 */
package core;

import com.dalrenex.sdk.SdkError;

import api.ApiCallback;
import model.LoginResultInfo;
import ui.LoginPresenter;

/** 账号密码登录（账号不存在时即注册）；成功后保存账号密码供下次选择。 */
public class AccountLoginCallback implements ApiCallback<LoginResultInfo> {
    private final LoginPresenter presenter;
    private final String account;
    private final String password;

    public AccountLoginCallback(LoginPresenter presenter, String account, String password) {
        this.presenter = presenter;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onSuccess(LoginResultInfo result) {
        // Loading is cleared before onLoggedIn so any screen it opens starts without the loading
        // state.
        presenter.setLoading(false);
        presenter.onLoggedIn(result, account, password);
    }

    @Override
    public void onFailure(SdkError error) {
        // The presenter shows the error message.
        presenter.showError(error.message);
    }
}
