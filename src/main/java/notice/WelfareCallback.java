/*
 * Delivers welfare-center records, either gifts or coupons with one status, to the activity. Each
 * record set is tagged with the mode and status fixed at construction. It is applied only if no
 * newer welfare request has started.
 */
package notice;

import com.dalrenex.sdk.SdkError;

import java.util.List;

import api.ApiCallback;
import model.CouponRecord;
import ui.LoginPresenter;

/** 福利中心：礼包或某一状态的代金券。 */
public class WelfareCallback implements ApiCallback<List<CouponRecord>> {
    private final int status;
    private final long requestId;
    private final LoginPresenter presenter;
    private final boolean giftMode;

    public WelfareCallback(int status, long requestId, LoginPresenter presenter, boolean giftMode) {
        this.status = status;
        this.requestId = requestId;
        this.presenter = presenter;
        this.giftMode = giftMode;
    }

    @Override
    public void onSuccess(List<CouponRecord> records) {
        // The busy flag and the overlay are cleared before the staleness check, so even an
        // outdated answer unblocks the next load.
        presenter.welfareLoading = false;
        presenter.setLoading(false);
        // Records reach the page only if the page still exists and welfareRequestSeq has not moved
        // on since this request.
        if (presenter.activity != null && requestId == presenter.welfareRequestSeq) {
            presenter.activity.setWelfareRecords(giftMode, status, records);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.welfareLoading = false;
        presenter.showError(error.message);
    }
}
