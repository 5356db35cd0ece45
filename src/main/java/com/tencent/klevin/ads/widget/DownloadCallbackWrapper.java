/*
 * Download callback that forwards each of its four events unchanged to the wrapped callback. The
 * wrapped callback must not be null, since every method calls it without a check.
 */
package com.tencent.klevin.ads.widget;

import com.tencent.klevin.core.action.AdClickHandler;

class DownloadCallbackWrapper implements AdClickHandler.DownloadCallback {
    final DownloadProgressBar progressBar;
    final AdClickHandler.DownloadCallback callback;

    DownloadCallbackWrapper(DownloadProgressBar progressBar, AdClickHandler.DownloadCallback callback) {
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
