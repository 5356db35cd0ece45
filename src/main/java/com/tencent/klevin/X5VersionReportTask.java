/*
 * Sends the version JSON built by SdkManager.checkX5Version as an "init" message through Reporter
 * when run. Any failure is handed to KlevinManager.reportException.
 */
package com.tencent.klevin;

import com.tencent.klevin.core.report.Reporter;

class X5VersionReportTask implements Runnable {

    final SdkManager sdkManager;

    final String version;

    X5VersionReportTask(SdkManager sdkManager, String version) {
        this.sdkManager = sdkManager;
        this.version = version;
    }

    @Override
    public void run() {
        try {
            Reporter.reportMessage("init", "", "x5sdk_msg", 0, "", version, 0, "", "error", null, 0);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
