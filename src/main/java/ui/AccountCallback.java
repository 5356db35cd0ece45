/*
 * Applies a fetched account to the activity and refreshes the cached user-center info from the
 * API. It then rebuilds whichever page depends on the account. Only the answer to the latest
 * loadAccount call has any effect.
 */
package ui;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import api.ApiCallback;
import model.AccountInfo;

/** 账号信息：更新账号与用户中心数据，并重建等待它的页面。 */
public class AccountCallback implements ApiCallback<AccountInfo> {
    private final LoginPresenter presenter;
    private final long seq;

    public AccountCallback(LoginPresenter presenter, long seq) {
        this.presenter = presenter;
        this.seq = seq;
    }

    @Override
    public void onSuccess(AccountInfo account) {
        SdkActivity activity = presenter.activity;
        // A seq that differs from accountSeq means a newer fetch has replaced this one, so the
        // data is dropped.
        if (activity == null || seq != presenter.accountSeq) {
            return;
        }
        // This is checked before the account is overwritten. Pages 10, 16, 19 and 25 are rebuilt
        // only if they were waiting on a null account, while page 6 always refreshes the user
        // center.
        boolean waited = activity.account == null;
        activity.account = account;
        activity.accountInfo = presenter.api.cachedAccountInfo();
        activity.accountRequested = true;
        activity.updateAccountDisplay();
        int page = activity.currentPage;
        if (page == 6) {
            activity.showUserCenter(false);
        } else if (waited && (page == 10 || page == 16 || page == 19 || page == 25)) {
            activity.showState(page);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        if (seq == presenter.accountSeq) {
            presenter.showError(error.message);
        }
    }
}
