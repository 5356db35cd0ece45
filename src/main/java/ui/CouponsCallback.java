/*
 * Hands the coupons usable for an order to the activity, but only when the answer matches the
 * latest couponSeq.
 */
package ui;

import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.SdkError;

import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;

/** 下单可用的代金券。 */
public class CouponsCallback implements ApiCallback<List<CouponInfo>> {
    private final LoginPresenter presenter;
    private final int seq;

    public CouponsCallback(LoginPresenter presenter, int seq) {
        this.presenter = presenter;
        this.seq = seq;
    }

    @Override
    public void onSuccess(List<CouponInfo> coupons) {
        // The activity must still exist and no newer coupon request may have started.
        if (presenter.activity != null && seq == presenter.couponSeq) {
            presenter.activity.setCoupons(coupons);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        if (presenter.activity != null && seq == presenter.couponSeq) {
            presenter.showError(error.message);
            // On failure the page gets an empty list instead of nothing, so it can stop waiting
            // for coupons.
            presenter.activity.setCoupons(new ArrayList<CouponInfo>());
        }
    }
}
