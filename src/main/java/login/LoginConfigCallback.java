/*
 * Handles the login settings reply. On success, the settings are stored on both the presenter and
 * the activity before handleIntent runs, so the first page is chosen with them in place. On
 * failure, the error is shown and handleIntent still runs with whatever config the activity
 * already holds.
 */
package login;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import api.ApiCallback;
import model.SdkSettings;
import ui.LoginPresenter;

/** 登录配置：保存后打开首个登录页；取不到时按默认配置打开。 */
public class LoginConfigCallback implements ApiCallback<SdkSettings> {
    private final LoginPresenter presenter;

    public LoginConfigCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(SdkSettings settings) {
        presenter.setLoading(false);
        presenter.settings = settings;
        SdkActivity activity = presenter.activity;
        if (activity != null) {
            activity.loginConfig = settings;
            activity.handleIntent();
        }
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.showError(error.message);
        if (presenter.activity != null) {
            presenter.activity.handleIntent();
        }
    }
}
