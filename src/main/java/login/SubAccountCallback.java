/*
 * Replaces the activity's sub-account list with a fresh reply and redraws. The generation is
 * copied from the presenter when the callback is constructed, so a reply to an older request is
 * ignored once subAccountGeneration has moved on.
 */
package login;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import api.ApiCallback;
import model.PlatformAccount;
import ui.LoginPresenter;

/** 小号列表：替换后刷新小号管理或选择页，其他情况（登录、切换小号）打开小号选择页。 */
public class SubAccountCallback implements ApiCallback<List<PlatformAccount>> {
    private final LoginPresenter presenter;
    private final long generation;

    public SubAccountCallback(LoginPresenter presenter) {
        this.presenter = presenter;
        this.generation = presenter.subAccountGeneration;
    }

    @Override
    public void onSuccess(List<PlatformAccount> accounts) {
        presenter.setLoading(false);
        SdkActivity activity = presenter.activity;
        if (activity == null || generation != presenter.subAccountGeneration) {
            return;
        }
        activity.subAccounts.clear();
        activity.subAccounts.addAll(accounts);
        activity.subAccountsLoaded = true;
        activity.subAccountsLoading = false;
        // Page 7 stays in place if it is current, and every other page switches to state 10.
        activity.showState(activity.currentPage == 7 ? 7 : 10);
    }

    @Override
    public void onFailure(SdkError error) {
        // Only the loading flag is cleared here, so any accounts loaded earlier stay in the list.
        if (presenter.activity != null) {
            presenter.activity.subAccountsLoading = false;
        }
        presenter.showError(error.message);
    }
}
