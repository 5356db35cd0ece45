package com.dalrenex.sdk.callback;

/** 账号状态变更监听。 */
public interface AccountChangedListener {
    /** 账号状态变更时回调。 */
    void onAccountChanged(boolean loggedIn);
}
