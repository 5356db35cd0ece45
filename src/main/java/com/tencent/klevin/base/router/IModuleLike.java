/*
 * Pairs start and stop hooks so that a module can publish its services and later withdraw them.
 */
package com.tencent.klevin.base.router;

/** 按类名加载的模块：onStart 时注册自己的服务。实现类需要公开的无参构造。 */
public interface IModuleLike {
    void onStart();

    void onStop();
}
