package com.tencent.klevin.ads.widget;

import com.tencent.klevin.core.action.AdEventReporter;

class DownloadCallbackWrapper implements AdEventReporter.DownloadCallback {
    final DownloadProgressBar progressBar;
    final AdEventReporter.DownloadCallback callback;

    DownloadCallbackWrapper(DownloadProgressBar progressBar, AdEventReporter.DownloadCallback callback) {
        this.progressBar = progressBar;
        this.callback = callback;
    }

    @Override
    public void onDownloadStart() {
        callback.onDownloadStart();
    }

    @Override
    public void onDownloadPause() {
        callback.onDownloadPause();
    }

    @Override
    public void onDownloadComplete() {
        callback.onDownloadComplete();
    }

    @Override
    public void onInstallComplete() {
        callback.onInstallComplete();
    }
}
