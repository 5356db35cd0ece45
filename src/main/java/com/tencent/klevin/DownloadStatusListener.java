/*
 * Turns apk task state changes into download and install reports. SdkManager.initDownload
 * registers one instance with the download service. Each callback reads the task state and sends a
 * Reporter event through SdkManager.reportDownloadEvent, keyed by the task's "requestId" extra, or
 * a batch of tracking URLs through TrackReporter, or both. States not matched below produce
 * nothing.
 */
package com.tencent.klevin;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.lifecycle.AppStateMonitor;
import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.ApkTaskState;
import com.tencent.klevin.utils.AdInfoUtils;
import com.tencent.klevin.utils.TrackReporter;

import java.util.List;

class DownloadStatusListener implements ApkTaskListener {

    final SdkManager sdkManager;

    DownloadStatusListener(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    @Override
    public void onStatusChanged(ApkTask downloadInfo) {
        ApkTaskState downloadStatus = downloadInfo.state;
        if (downloadStatus == ApkTaskState.NONE) {
            // NONE is reported as the start of a download, and START as a resume.
            sdkManager.reportDownloadEvent(downloadInfo.extras.get("requestId"), "download_start");
        } else if (downloadStatus == ApkTaskState.START) {
            sdkManager.reportDownloadEvent(downloadInfo.extras.get("requestId"), "download_resume");
        } else if (downloadStatus == ApkTaskState.PAUSE) {
            sdkManager.reportDownloadEvent(downloadInfo.extras.get("requestId"), "download_pause");
        } else if (downloadStatus == ApkTaskState.COMPLETE) {
            // Tracking URLs are reported only when the ad data parses into an AdInfo; the
            // download_complete event is sent either way.
            AdInfo adInfo = AdInfoUtils.parseAdInfo(downloadInfo.adData);
            if (adInfo != null) {
                TrackReporter.getInstance().report(adInfo.getTrackUrls(), "ad_apk_download_complete", "{DOWNLOAD_EVENT_TYPE}");
            }
            sdkManager.reportDownloadEvent(downloadInfo.extras.get("requestId"), "download_complete");
        } else if (downloadStatus == ApkTaskState.INSTALL) {
            List<String> clickTracks = AdInfoUtils.parseTrackUrls(downloadInfo.adData);
            // The same install state is reported under one of two event names, depending on
            // whether the app is in the foreground when the callback fires.
            boolean foreground = AppStateMonitor.getInstance().isForeground();
            TrackReporter.getInstance().report(clickTracks, foreground ? "ad_apk_install" : "ad_apk_install_background", "{INSTALL_EVENT_TYPE}");
        } else if (downloadStatus == ApkTaskState.INSTALLED) {
            // INSTALLED sends both the install_complete event and the install-success tracking
            // URLs, in that order.
            sdkManager.reportDownloadEvent(downloadInfo.extras.get("requestId"), "install_complete");
            List<String> urls = AdInfoUtils.parseTrackUrls(downloadInfo.adData);
            TrackReporter.getInstance().report(urls, "ad_apk_install_succ", "{INSTALL_EVENT_TYPE}");
        }
    }
}
