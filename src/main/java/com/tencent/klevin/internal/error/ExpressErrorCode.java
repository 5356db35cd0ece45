package com.tencent.klevin.internal.error;

/** 回调给接入方的错误码。 */
public enum ExpressErrorCode {
    SDK_INIT_ERROR(1000, "SDK 初始化失败：请在主线程调用并传入 context 与 config"),
    SDK_INIT_CONFIG_ERROR(1001, "SDK 初始化配置错误：请检查 appId 与 FileProvider 声明"),
    SDK_INIT_EXCEPTION(1002, "SDK 初始化异常");

    public final int code;
    public final String message;

    ExpressErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
