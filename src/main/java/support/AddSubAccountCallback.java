/*
 * Handles the answer to creating a sub-account. The returned list replaces the activity's
 * sub-account list and marks it loaded. A toast is shown, then the page changes.
 */
package support;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import api.ApiCallback;
import model.PlatformAccount;
import ui.LoginPresenter;

/** 新建小号：换上新的小号列表，回到小号选择页（登录中）或小号管理页。 */
public class AddSubAccountCallback implements ApiCallback<List<PlatformAccount>> {
    private final LoginPresenter presenter;

    public AddSubAccountCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(List<PlatformAccount> accounts) {
        presenter.setLoading(false);
        SdkActivity activity = presenter.activity;
        if (activity == null) {
            return;
        }
        // The list is cleared and refilled in place, so adapters holding the same list object see
        // the new entries.
        activity.subAccounts.clear();
        activity.subAccounts.addAll(accounts);
        activity.subAccountsLoaded = true;
        activity.showErrorToast("小号已添加");
        // From page 8 it goes to page 7; from any other page it goes to page 10.
        activity.showState(activity.currentPage == 8 ? 7 : 10);
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.showError(error.message);
    }
}
