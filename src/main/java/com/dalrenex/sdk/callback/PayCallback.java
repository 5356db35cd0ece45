package com.dalrenex.sdk.callback;

import com.dalrenex.sdk.PayResult;

/** 支付结果回调。 */
public interface PayCallback {
    /** 返回支付结果。 */
    void onResult(PayResult result);
}
