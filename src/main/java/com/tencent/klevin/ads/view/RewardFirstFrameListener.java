/*
 * Reacts to the first rendered video frame of the reward ad. It hides the cover image on the UI
 * thread, logs the time since video start, reports it as a first_frame event with the request id
 * and position, and then sets firstFrameReported.
 */
package com.tencent.klevin.ads.view;

import android.media.MediaPlayer;

import com.tencent.klevin.ads.widget.video.MediaPlayerControl;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.core.report.Reporter;
import com.tencent.klevin.utils.ThreadUtils;

class RewardFirstFrameListener implements MediaPlayerControl.InfoListener {

  final RewardAdActivity activity;

  RewardFirstFrameListener(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onInfo(int what, int extra) {
    // 3: first video frame rendered
    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      // Set after the first report, so the first-frame metric is sent at most once.
      if (activity.firstFrameReported) {
        return;
      }
      // This is measured from videoStartMillis, so the value is the delay from playback start to
      // the first visible frame.
      int duration = (int) (System.currentTimeMillis() - activity.videoStartMillis);
      // The cover image change goes through ThreadUtils.runOnUiThread, so the view is updated on
      // the UI thread.
      ThreadUtils.runOnUiThread(new RewardAdHideLoadingRunnable(this));
      Logger2.info("KLEVINSDK_rewardAd", "play report first frame duration: " + duration);
      Reporter.reportEvent("EncourageAD", activity.adInfo.getRequestId(), "first_frame", 0, "", "", 0, "", "success",
          activity.adInfo.getPosition(), duration);
      activity.firstFrameReported = true;
    }
  }
}
