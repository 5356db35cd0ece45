/*
 * Reports whether SDK setup finished, with a code and message on failure.
 */
package com.tencent.klevin.listener;

/** 初始化结果。 */
public interface InitializationListener {
    void onSuccess();

    void onError(int code, String message);
}
