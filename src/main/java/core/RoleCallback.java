/*
 * Stores the role list for the current sub-account on the activity. It redraws only when page 24
 * is showing and otherwise just keeps the list for later use. rolesLoading is cleared on both
 * success and failure, so another request can start either way.
 */
package core;

import com.dalrenex.sdk.RoleInfo;
import com.dalrenex.sdk.SdkError;

import java.util.List;

import api.ApiCallback;
import ui.LoginPresenter;

/** 当前小号的角色列表。 */
public class RoleCallback implements ApiCallback<List<RoleInfo>> {
    private final LoginPresenter presenter;

    public RoleCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(List<RoleInfo> roles) {
        presenter.rolesLoading = false;
        presenter.setLoading(false);
        if (presenter.activity != null) {
            presenter.activity.roles = roles;
            if (presenter.activity.currentPage == 24) {
                presenter.activity.showState(24);
            }
        }
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.rolesLoading = false;
        presenter.showError(error.message);
    }
}
