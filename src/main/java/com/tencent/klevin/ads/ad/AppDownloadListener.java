/*
 * Callbacks for each stage of an ad's app download, from start through install; progress is given
 * as a percentage.
 */
package com.tencent.klevin.ads.ad;

/** 广告应用（APK）下载的进展，在主线程回调。 */
public interface AppDownloadListener {
    void onDownloadStart();

    void onDownloadProgress(int percent);

    void onDownloadPaused();

    void onDownloadFailed();

    void onDownloadFinished();

    void onInstalled();
}
