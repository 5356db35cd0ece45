package com.dalrenex.sdk.callback;

import com.dalrenex.sdk.LoginResult;
import com.dalrenex.sdk.SdkError;

/** 登录结果回调。 */
public interface LoginCallback {
    /** 登录成功。 */
    void onSuccess(LoginResult result);

    /** 用户取消登录。 */
    void onCancel();

    /** 登录失败。 */
    void onFailure(SdkError error);
}
