/*
 * Drives the reward video countdown. Each tick updates the remaining seconds, the countdown label
 * and the seconds still needed for the reward, grants the reward when that count hits zero, and
 * reveals the close button at showCloseSecond. onFinish marks playback finished, shows the close
 * button, sets progress to the full duration and grants the reward if it is still pending.
 */
package com.tencent.klevin.ads.view;

import android.os.CountDownTimer;
import android.view.View;

import com.tencent.klevin.base.log.Logger2;

class RewardCountDownTimer extends CountDownTimer {

  final RewardAdActivity activity;
  final int showCloseSecond;

  RewardCountDownTimer(RewardAdActivity activity, long millisInFuture, long countDownInterval,
      int showCloseSecond) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
    this.showCloseSecond = showCloseSecond;
  }

  @Override
  public void onFinish() {
    Logger2.debug("KLEVINSDK_rewardAd", "onFinish");
    activity.playbackFinished = true;
    activity.countdownText.setText("0");
    activity.closeButton.setVisibility(View.VISIBLE);
    activity.closeButton.setClickable(true);
    activity.playProgressMillis = (int) activity.videoDuration;
    // A positive count means no tick landed on exactly zero. Granting here and zeroing the count
    // makes the close button finish the ad instead of opening the dialog.
    if (activity.rewardSecondsLeft > 0) {
      activity.grantReward();
      activity.rewardSecondsLeft = 0;
    }
  }

  @Override
  public void onTick(long milli) {
    // Whole seconds left, rounded up, e.g. 14500 ms gives 15 seconds.
    int seconds = (int) ((milli + 999) / 1000);
    activity.remainingSeconds = seconds;
    Logger2.debug("KLEVINSDK_rewardAd", "onTick:" + activity.remainingSeconds);
    activity.countdownText.setText(String.valueOf(seconds));
    // Seconds still needed are the reward seconds minus the seconds watched. For example, a 30000
    // ms video with a 15-second reward and 20 s left gives 15 - (30 - 20) = 5.
    activity.rewardSecondsLeft = activity.rewardDurationSeconds - ((int) (
        activity.videoDuration / 1000L) - seconds);
    if (activity.rewardSecondsLeft > 0) {
      activity.tipText.setText("再观看 " + activity.rewardSecondsLeft + " 秒可获得奖励");
    } else if (activity.rewardSecondsLeft == 0) {
      activity.grantReward();
    }
    // Exact equality means the button appears only on the tick whose rounded seconds match
    // showCloseSecond.
    if (seconds == showCloseSecond) {
      activity.closeButton.setVisibility(View.VISIBLE);
      activity.closeButton.setClickable(true);
    }
    // Elapsed playback is the duration minus the time left; for example, 30000 - 14500 gives 15500
    // ms.
    activity.playProgressMillis = (int) (activity.videoDuration - milli);
  }
}
