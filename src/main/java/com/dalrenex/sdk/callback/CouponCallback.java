package com.dalrenex.sdk.callback;

import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.SdkError;

import java.util.List;

/** 优惠券查询结果。 */
public interface CouponCallback {
    /** 优惠券列表。 */
    void onSuccess(List<CouponInfo> coupons);

    /** 查询失败。 */
    void onFailure(SdkError error);
}
