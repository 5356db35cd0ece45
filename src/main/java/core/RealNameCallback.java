/*
 * Handles a successful real-name submission by storing the returned info on the activity and
 * showing a success toast. It then branches on the current page. On page 9 it goes on to load
 * sub-accounts, and on any other page it shows state 20. A missing activity stops everything after
 * loading is cleared.
 */
package core;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import api.ApiCallback;
import model.RealNameInfo;
import ui.LoginPresenter;

/** 实名提交成功：登录中继续进入小号选择，用户中心里显示已认证。 */
public class RealNameCallback implements ApiCallback<RealNameInfo> {
    private final LoginPresenter presenter;

    public RealNameCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(RealNameInfo info) {
        presenter.setLoading(false);
        SdkActivity activity = presenter.activity;
        if (activity == null) {
            return;
        }
        activity.realNameInfo = info;
        activity.showErrorToast("实名认证成功");
        if (activity.currentPage == 9) {
            presenter.loadSubAccounts();
        } else {
            activity.showState(20);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.showError(error.message);
    }
}
