/*
 * Player callbacks for the splash video that write into fields of the view. Start sets playState
 * to 1, pause to 2 and completion to 3, and completion also sets videoEnded. Play-start and
 * play-complete events are tracked, and any player error goes to onAdError.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.ads.widget.video.MediaPlayerControl;
import com.tencent.klevin.internal.error.ExpressErrorCode;

/** 开屏视频的播放事件：记下播放状态、报播放监测，播放出错时报错并关闭。 */
class SplashPlayerListener implements MediaPlayerControl.MediaPlayerListener {
    final SplashAdView view;

    SplashPlayerListener(SplashAdView view) {
        this.view = view;
    }

    @Override
    public void onPrepared() {
        // Volume is applied when the player reports it is prepared.
        view.updateVolume();
    }

    @Override
    public void onVideoStart() {
        view.playState = 1;
        // started ensures ad_play_start is tracked only once, so resuming after a pause does not
        // report it again.
        if (!view.started) {
            view.started = true;
            view.trackPlayEvent("ad_play_start");
        }
    }

    @Override
    public void onVideoPause() {
        view.playState = 2;
    }

    @Override
    public void onVideoComplete() {
        view.playState = 3;
        view.videoEnded = true;
        view.trackPlayEvent("ad_play_complete");
    }

    @Override
    public void onVideoError(int what, int extra) {
        ExpressErrorCode error = ExpressErrorCode.AD_VIDEO_PLAY_ERROR;
        // The player's codes are appended to the message; for example, what 1 and extra 2 add "
        // (1, 2)".
        view.onAdError(error.code, error.message + " (" + what + ", " + extra + ")");
    }
}
