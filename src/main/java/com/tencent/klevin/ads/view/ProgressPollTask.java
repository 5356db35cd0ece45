/*
 * Timer task that polls the reward activity's video: once the view is gone, the ad is closed or
 * playback has finished, it sets played time to the end-card duration, cancels the timer and hides
 * loading; otherwise it compares positions to drive the loading indicator.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

import java.util.TimerTask;

class ProgressPollTask extends TimerTask {

    final RewardAdActivity activity;

    ProgressPollTask(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            try {
                // Stops the timer and hides loading once the video view is gone, the ad is closed
                // or playback has finished.
                if (activity.videoView == null || activity.adClosed || activity.playbackFinished) {
                    activity.playedMillis = activity.endCardPlayDuration;
                    activity.cancelPlaybackTimer();
                    activity.updateLoadingState(false);
                    return;
                }
                if (activity.playerPrepared && activity.videoView.isPlaying()) {
                    int currentPos = activity.videoView.getCurrentPosition();
                    // An unchanged position since the last tick shows loading: 5000 then 5000
                    // shows it, while 5000 then 5200 hides it.
                    activity.updateLoadingState(currentPos == activity.playedMillis);
                    activity.playedMillis = currentPos;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

}
