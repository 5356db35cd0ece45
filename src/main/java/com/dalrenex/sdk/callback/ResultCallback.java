package com.dalrenex.sdk.callback;

import com.dalrenex.sdk.SdkError;

/** 通用操作结果。 */
public interface ResultCallback {
    /** 操作成功。 */
    void onSuccess();

    /** 操作失败。 */
    void onFailure(SdkError error);
}
