/*
 * Tracks the start of the splash ad's APK download. When a task's URL equals the ad's download URL
 * and its state is NONE, it sends tracking event 3 with the download start placeholders; other
 * tasks are ignored.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.ApkTaskState;

import java.util.HashMap;
import java.util.Map;

class SplashDownloadListener implements ApkTaskListener {
    final SplashAdView splashView;

    SplashDownloadListener(SplashAdView splashAdView) {
        this.splashView = splashAdView;
    }

    @Override
    public void onStatusChanged(ApkTask downloadInfo) {
        if (downloadInfo.url.equals(splashView.adInfo.getDownloadUrl()) && downloadInfo.state == ApkTaskState.NONE) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("{DOWNLOAD_EVENT_TYPE}", "ad_apk_download_start");
            params.put("{DOWNLOAD_SCENE_TYPE}", "ad_download");
            splashView.adInfo.trackingEvent(3, params);
        }
    }
}
