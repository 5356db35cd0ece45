/*
 * Sends a single "init" event through Reporter when run. SdkManager.initBugly posts it two seconds
 * later, and any failure is handed to KlevinManager.reportException.
 */
package com.tencent.klevin;

import com.tencent.klevin.core.report.Reporter;

class BuglyInitTask implements Runnable {

    final SdkManager sdkManager;

    BuglyInitTask(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    @Override
    public void run() {
        try {
            Reporter.reportEvent("init", "", "has_bugly", 0, "", "", 2, "", "", null, 0);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
