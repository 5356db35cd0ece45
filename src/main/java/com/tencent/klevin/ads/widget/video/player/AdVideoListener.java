/*
 * Sits between an AdVideoView's player and the caller's listeners: each player event goes to the
 * matching listener when one is set, with some reports added. The first onVideoStart sends
 * ad_play_start tracking and calls the PlayingCallback. Every onVideoComplete sends
 * ad_play_complete and a play_media_complete event that carries the video view's duration. The
 * setters configure the object before playback, and release() drops the listeners but keeps the ad
 * info.
 */
package com.tencent.klevin.ads.widget.video.player;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.video.MediaPlayerControl;
import com.tencent.klevin.ads.widget.video.PlayingCallback;
import com.tencent.klevin.ads.widget.video.VideoController;
import com.tencent.klevin.core.report.Reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告视频的播放监听：把播放器的事件转给调用方的 listener，第一次开始播放与播完时报播放监测（类型 6：
 * ad_play_start、ad_play_complete），播完时在设置的统计模块下报 play_media_complete（在线或本地播放）。
 */
public class AdVideoListener implements MediaPlayerControl.MediaPlayerListener, MediaPlayerControl.SeekCompleteListener {
    private AdVideoView videoView;
    private AdInfo adInfo;
    private MediaPlayerControl.MediaPlayerListener listener;
    private MediaPlayerControl.SeekCompleteListener seekCompleteListener;
    private MediaPlayerControl.ProgressListener progressListener;
    private PlayingCallback playingCallback;
    private boolean playOnline;
    /**
     * Empty unless setReportModule is called; it is passed as the module of the completion report.
     */
    private String reportModule = "";
    /**
     * Set on the first start and never cleared, so resumes and replays report nothing more;
     * reporting a start again needs a new instance.
     */
    private boolean started;

    public void setVideoView(AdVideoView videoView) {
        this.videoView = videoView;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setMediaPlayerListener(MediaPlayerControl.MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayerControl.SeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    /** 控制条由播放器直接驱动，这里不用。 */
    public void setVideoController(VideoController controller) {
    }

    public void setVideoProgressListener(MediaPlayerControl.ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setPlayOnline(boolean playOnline) {
        this.playOnline = playOnline;
    }

    public void setPlayingCallback(PlayingCallback playingCallback) {
        this.playingCallback = playingCallback;
    }

    public void setReportModule(String reportModule) {
        this.reportModule = reportModule;
    }

    public void release() {
        // adInfo is kept, so completion tracking still goes out if the player reports after
        // release.
        listener = null;
        seekCompleteListener = null;
        progressListener = null;
        playingCallback = null;
    }

    private void trackPlay(String event) {
        if (adInfo != null) {
            Map<String, Object> params = new HashMap<>(1);
            params.put("{PLAY_EVENT_TYPE}", event);
            // Tracking type 6 with the event name under the "{PLAY_EVENT_TYPE}" key; with no ad
            // info nothing is sent.
            adInfo.trackingEvent(6, params);
        }
    }

    @Override
    public void onPrepared() {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onVideoStart() {
        if (!started) {
            started = true;
            trackPlay("ad_play_start");
            if (playingCallback != null) {
                playingCallback.onPlayStart();
            }
        }
        if (listener != null) {
            listener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    @Override
    public void onVideoReplay() {
        if (listener != null) {
            listener.onVideoReplay();
        }
    }

    @Override
    public void onVideoComplete() {
        // Unlike the start, completion is reported every time; e.g. three completions send three
        // ad_play_complete events.
        trackPlay("ad_play_complete");
        if (adInfo != null) {
            // The source is "online" or "local" according to setPlayOnline, and the duration is
            // read from videoView, which setVideoView must have supplied.
            Reporter.reportEvent(reportModule, adInfo.getRequestId(), "play_media_complete", 0, "",
                    playOnline ? "online" : "local", 0, "", "success", adInfo.getPosition(), videoView.getDuration());
        }
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError(int what, int extra) {
        if (listener != null) {
            listener.onVideoError(what, extra);
        }
    }

    @Override
    public void onEnterFullScreen() {
        if (listener != null) {
            listener.onEnterFullScreen();
        }
    }

    @Override
    public void onExitFullScreen() {
        if (listener != null) {
            listener.onExitFullScreen();
        }
    }

    @Override
    public void onBufferStart() {
        if (listener != null) {
            listener.onBufferStart();
        }
    }

    @Override
    public void onBufferEnd() {
        if (listener != null) {
            listener.onBufferEnd();
        }
    }

    @Override
    public void onVideoCache() {
        if (listener != null) {
            listener.onVideoCache();
        }
    }

    @Override
    public void onProgressUpdate(long current, long total) {
        // Progress goes first to the progress listener and then to the general listener.
        if (progressListener != null) {
            progressListener.onProgress(current, total);
        }
        if (listener != null) {
            listener.onProgressUpdate(current, total);
        }
    }

    @Override
    public void onSeekComplete() {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete();
        }
    }
}
