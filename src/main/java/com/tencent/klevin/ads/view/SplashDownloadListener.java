package com.tencent.klevin.ads.view;

import com.tencent.klevin.download.core.DownloadInfo;
import com.tencent.klevin.download.core.DownloadListener;
import com.tencent.klevin.download.core.DownloadStatus;

import java.util.HashMap;
import java.util.Map;

class SplashDownloadListener implements DownloadListener {
    final SplashAdView splashView;

    SplashDownloadListener(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void onDownloadUpdate(DownloadInfo downloadInfo) {
        // Sends the download start event only when the URL is this splash ad's and the status is
        // NONE.
        if (downloadInfo.url.equals(splashView.adInfo.getDownloadUrl()) && downloadInfo.status == DownloadStatus.NONE) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("{DOWNLOAD_EVENT_TYPE}", "ad_apk_download_start");
            params.put("{DOWNLOAD_SCENE_TYPE}", "ad_download");
            splashView.adInfo.trackingEvent(3, params);
        }
    }
}
