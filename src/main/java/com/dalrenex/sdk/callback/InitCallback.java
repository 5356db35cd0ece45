package com.dalrenex.sdk.callback;

import com.dalrenex.sdk.SdkError;

/** 初始化结果回调。 */
public interface InitCallback {
    /** 初始化成功。 */
    void onSuccess();

    /** 初始化失败。 */
    void onFailure(SdkError error);
}
