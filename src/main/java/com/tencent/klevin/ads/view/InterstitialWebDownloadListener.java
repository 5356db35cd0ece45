/*
 * Tracks download starts for the web interstitial with the same check as the image interstitial's
 * listener. Only a task whose URL equals the ad's download URL and whose state is NONE sends
 * tracking event 3 with the download start placeholders.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.ApkTaskState;

import java.util.HashMap;
import java.util.Map;

class InterstitialWebDownloadListener implements ApkTaskListener {
    final InterstitialWebAdActivity activity;

    InterstitialWebDownloadListener(InterstitialWebAdActivity interstitialWebAdActivity) {
        this.activity = interstitialWebAdActivity;
    }

    @Override
    public void onStatusChanged(ApkTask downloadInfo) {
        // Any other URL or state leaves the task untracked.
        if (downloadInfo.url.equals(activity.adInfo.getDownloadUrl()) && downloadInfo.state == ApkTaskState.NONE) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("{DOWNLOAD_EVENT_TYPE}", "ad_apk_download_start");
            params.put("{DOWNLOAD_SCENE_TYPE}", "ad_download");
            activity.adInfo.trackingEvent(3, params);
        }
    }
}
