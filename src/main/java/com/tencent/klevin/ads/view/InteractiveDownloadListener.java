/*
 * Reports the start of this ad's APK download. Status changes for other URLs are ignored, and only
 * the NONE state sends tracking event 3 with the download event and scene parameters.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.ApkTaskState;

import java.util.HashMap;
import java.util.Map;

class InteractiveDownloadListener implements ApkTaskListener {

  final InteractiveActivity activity;

  InteractiveDownloadListener(InteractiveActivity activity) {
    this.activity = activity;
  }

  @Override public void onStatusChanged(ApkTask taskInfo) {
    // Tasks whose URL differs from this ad's download URL are skipped, so other downloads never
    // produce this ad's tracking event.
    if (!taskInfo.url.equals(activity.adInfo.getDownloadUrl())) {
      return;
    }
    // 上报广告APK下载开始
    if (taskInfo.state == ApkTaskState.NONE) {
      // The capacity of 2 matches the two placeholder keys put below.
      Map<String, Object> extraParams = new HashMap<>(2);
      extraParams.put("{DOWNLOAD_EVENT_TYPE}",
          "ad_apk_download_start");
      extraParams.put("{DOWNLOAD_SCENE_TYPE}",
          "ad_download");
      activity.adInfo.trackingEvent(3, extraParams);
    }
  }
}
