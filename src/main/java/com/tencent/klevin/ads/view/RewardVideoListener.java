/*
 * Handles reward video player callbacks. On prepare it hides loading, starts the playback timer,
 * applies the volume and, on the first prepare only, records the duration and reports the ad
 * shown; it then shows the end-card popup. On error it reports play_media_fail, stops the timer
 * and hands off to local error handling. On completion it stops the timers, grants the reward and
 * shows the end card. Pause, replay and full-screen callbacks do nothing.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.ads.widget.video.MediaPlayerControl;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.core.report.Reporter;

class RewardVideoListener implements MediaPlayerControl.MediaPlayerListener {

  final RewardAdActivity activity;

  RewardVideoListener(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onVideoPause() {
  }

  @Override
  public void onPrepared() {
    Logger2.debug("KLEVINSDK_rewardAd", "视频加载完成，是否在线播放=" + activity.isOnlinePlayback);
    activity.loadingView.setVisibility(View.GONE);
    activity.startPlaybackTimer();
    activity.updateVideoVolume(activity.volumeState);
    // playerPrepared is set only after this check, so a later prepare skips capturing the duration
    // and does not call onAdShow again.
    if (!activity.playerPrepared) {
      activity.endCardPlayDuration = activity.videoView.getDuration();
      Logger2.debug("KLEVINSDK_rewardAd", "first OnPreparedListener, video length=" + activity.endCardPlayDuration);
      activity.onAdShow();
    }
    activity.playerPrepared = true;
    activity.showEndCardPopup();
  }

  @Override
  public void onVideoReplay() {
  }

  @Override
  public void onEnterFullScreen() {
  }

  @Override
  public void onExitFullScreen() {
  }

  @Override
  public void onVideoError(int what, int extra) {
    Logger2.error("KLEVINSDK_rewardAd", "视频载入失败，边下边播=" + activity.isOnlinePlayback);
    // The report carries the player's what and extra codes, whether playback was online or local,
    // and the elapsed ms since playStartTime.
    Reporter.reportEvent("EncourageAD", activity.adInfo.getRequestId(), "play_media_fail", -1, "what=" + what + " extra=" + extra, activity.isOnlinePlayback ? "online" : "local", 0, "", "error", activity.position, (int) (System.currentTimeMillis() - activity.playStartTime));
    activity.cancelPlaybackTimer();
    activity.handleLocalPlayError();
  }

  @Override
  public void onVideoComplete() {
    activity.playbackFinished = true;
    activity.cancelPlaybackTimer();
    activity.onVideoComplete();
    // The reward is granted on completion even if the countdown never reached zero.
    activity.grantReward();
    // skipCountdown may be unset, so it is cancelled only when present.
    if (activity.skipCountdown != null) {
      activity.skipCountdown.cancel();
    }
    // With rewardSecondsLeft at zero, the close button finishes immediately instead of opening
    // the exit dialog.
    activity.rewardSecondsLeft = 0;
    activity.showEndCard();
  }

}
