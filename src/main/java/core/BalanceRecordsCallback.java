/*
 * Handles one page of either bind-coin or coin records, chosen by the bind flag. Each response
 * first clears the matching loading flag, then a stale-request guard drops results for a replaced
 * request. Only current results update the page counter and the list, appending when the page is
 * beyond the first.
 */
package core;

import com.dalrenex.sdk.SdkError;

import java.util.List;

import api.PageCallback;
import model.BalanceRecord;
import ui.LoginPresenter;

/** 绑币（bind）或平台币流水的一页。 */
public class BalanceRecordsCallback implements PageCallback<BalanceRecord> {
    private final LoginPresenter presenter;
    private final long requestId;
    private final int page;
    private final boolean bind;

    /** 第一页。 */
    public BalanceRecordsCallback(LoginPresenter presenter, long requestId, boolean bind) {
        // Starts at page 1, so the list is replaced, not appended to.
        this(1, requestId, presenter, bind);
    }

    public BalanceRecordsCallback(int page, long requestId, LoginPresenter presenter, boolean bind) {
        this.presenter = presenter;
        this.requestId = requestId;
        this.page = page;
        this.bind = bind;
    }

    @Override
    public void onSuccess(List<BalanceRecord> items, boolean hasMore) {
        // Loading flags are cleared before the stale check so that even a dropped response lets
        // the next load start.
        presenter.setLoading(false);
        if (bind) {
            presenter.bindRecordsLoading = false;
        } else {
            presenter.coinRecordsLoading = false;
        }
        if (presenter.activity == null
                || requestId != (bind ? presenter.bindRecordsRequestId : presenter.coinRecordsRequestId)) {
            return;
        }
        if (bind) {
            presenter.bindRecordsPage = page;
        } else {
            presenter.coinRecordsPage = page;
        }
        // page > 1 means append, e.g. page 3 adds to the items already shown and records 3 as the
        // last page loaded.
        presenter.activity.updateListGroup(bind, items, page > 1, hasMore);
    }

    @Override
    public void onFailure(SdkError error) {
        // The flag is cleared on failure too; the page counter stays at the last page that loaded.
        if (bind) {
            presenter.bindRecordsLoading = false;
        } else {
            presenter.coinRecordsLoading = false;
        }
        presenter.showError(error.message);
    }
}
