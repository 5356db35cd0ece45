/*
 * The callbacks for one material download. DownloadManager maps engine states onto these methods
 * and always passes false for isHijack and 0 for uiMode.
 */
package com.tencent.klevin.core.download;

import com.tencent.klevin.download.engine.DownloadError;

/** 一个素材下载的变化，在下载线程上回调。 */
public interface DownloadListener {
    void onStarted();

    void onPaused();

    void onCanceled(boolean isHijack);

    void onFailed(DownloadError error, boolean isHijack);

    void onConnecting();

    void onConnected(long totalSize, boolean isSupportRange);

    void onProgress(long downloadSize, long totalSize, int uiMode);

    void onCompleted(boolean isHijack);
}
