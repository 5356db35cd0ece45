/*
 * Static facade that forwards every call to the SdkManager singleton; apart from the version
 * string it holds no state of its own.
 */
package com.tencent.klevin;

import android.content.Context;

import com.tencent.klevin.listener.InitializationListener;

/**
 * SDK 入口：初始化、个性化推荐开关与异常上报。
 */
public final class KlevinManager {
    public static final String VERSION = "2.9.1.5";

    private KlevinManager() {
    }

    /** 在主线程调用；结果经 listener 回调。 */
    public static void init(Context context, KlevinConfig config, InitializationListener listener) {
        // Initialization work and the listener callback are handled entirely by SdkManager.
        SdkManager.getInstance().init(context, config, listener);
    }

    /** 初始化之前调用返回 false。 */
    public static boolean setPersonalizeEnabled(boolean enable) {
        // Returns SdkManager's result unchanged.
        return SdkManager.getInstance().setPersonalizeEnabled(enable);
    }

    /** 上报 SDK 内部捕获的异常；null 被忽略。 */
    public static void reportException(Throwable throwable) {
        // Null is filtered here, so SdkManager never receives it.
        if (throwable != null) {
            SdkManager.getInstance().reportThrowable(throwable);
        }
    }

    public static String getVersion() {
        return VERSION;
    }
}
