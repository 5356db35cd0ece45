package com.dalrenex.sdk.callback;

import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.SdkError;

import java.util.List;

/** 支付渠道查询结果。 */
public interface ChannelCallback {
    /** 支付渠道列表。 */
    void onSuccess(List<PaymentChannel> channels);

    /** 查询失败。 */
    void onFailure(SdkError error);
}
