/*
 * Receives the usage records of one coupon and passes them to the welfare screen through fields
 * shared on the presenter. The requestId fixed at construction must still equal
 * presenter.couponRequestId, so an answer to a superseded request is dropped.
 */
package widget;

import com.dalrenex.sdk.SdkError;

import java.util.List;

import api.ApiCallback;
import model.CouponRecord;
import ui.LoginPresenter;

/** 一张代金券的使用明细（福利中心的 99 状态）。 */
public class CouponCallback implements ApiCallback<List<CouponRecord>> {
    private final LoginPresenter presenter;
    private final long requestId;

    public CouponCallback(LoginPresenter presenter, long requestId) {
        this.presenter = presenter;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(List<CouponRecord> records) {
        presenter.couponApplying = false;
        presenter.setLoading(false);
        if (presenter.activity != null && requestId == presenter.couponRequestId) {
            presenter.activity.setWelfareRecords(false, presenter.couponState, records);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        // A failure also sets couponFailed and hands the message to showError, but does not call
        // setLoading itself.
        presenter.couponApplying = false;
        presenter.couponFailed = true;
        presenter.showError(error.message);
    }
}
