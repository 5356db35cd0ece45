/*
 * Runs three setup steps in order on whatever thread runs it. The first throwable stops the
 * remaining steps and is reported, not rethrown.
 */
package com.tencent.klevin;

/** 初始化成功后在后台执行一次的任务：Bugly 与 X5 的探测、清理旧的安装包。 */
class InitTask implements Runnable {
    final SdkManager sdkManager;

    InitTask(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    @Override
    public void run() {
        try {
            sdkManager.initBugly(sdkManager.appContext);
            sdkManager.checkX5Version();
            sdkManager.cleanOldApks();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
