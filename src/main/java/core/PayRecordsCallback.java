/*
 * Delivers one page of recharge records to the activity, tagged with its page number and the
 * request id that was current when the callback was created. A reply is ignored unless its id
 * still equals presenter.payRecordsRequestId. Only then is payRecordsPage moved, so a late reply
 * cannot shift the page counter.
 */
package core;

import com.dalrenex.sdk.SdkError;

import java.util.List;

import api.PageCallback;
import model.BalanceRecord;
import ui.LoginPresenter;

/** 充值记录的一页。 */
public class PayRecordsCallback implements PageCallback<BalanceRecord> {
    private final LoginPresenter presenter;
    private final long requestId;
    private final int page;

    /** 第一页。 */
    public PayRecordsCallback(LoginPresenter presenter, long requestId) {
        this(presenter, requestId, 1);
    }

    public PayRecordsCallback(LoginPresenter presenter, long requestId, int page) {
        this.presenter = presenter;
        this.requestId = requestId;
        this.page = page;
    }

    @Override
    public void onSuccess(List<BalanceRecord> items, boolean hasMore) {
        // This is cleared before the staleness check, so even an ignored reply ends the loading
        // state.
        presenter.payRecordsLoading = false;
        presenter.setLoading(false);
        if (presenter.activity == null || requestId != presenter.payRecordsRequestId) {
            return;
        }
        presenter.payRecordsPage = page;
        presenter.activity.appendItems(items, page > 1, hasMore);
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.payRecordsLoading = false;
        presenter.showError(error.message);
    }
}
