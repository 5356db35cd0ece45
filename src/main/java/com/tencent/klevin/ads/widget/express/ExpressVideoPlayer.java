/*
 * Holds the playback state. videoPath stays null until a cached path or the creative-URL fallback
 * arrives, and play needs it. manualPlay, once true, keeps auto-play from starting the video. The
 * host supplies the provider and listeners. applyAutoPlay re-checks auto-play whenever the path or
 * policy changes, and play sets the data source only while the view is uninitialized. Player
 * callbacks update the controller first and then reach the host's media-player listener.
 */
package com.tencent.klevin.ads.widget.express;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.bean.AdVideoInfo;
import com.tencent.klevin.ads.widget.video.KlevinTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;
import com.tencent.klevin.ads.widget.video.MediaPlayerControl;
import com.tencent.klevin.ads.widget.video.VideoState;
import com.tencent.klevin.base.log.Logger2;

/**
 * The video of an express ad: a texture video view under its controller (cover, progress, play
 * button), kept at 16:9. It plays the cached creative once setVideoPath gives it: at once when the
 * auto-play provider says the ad plays by itself, else on play(). An ad that may play while downloading
 * plays the creative's address instead when there is no cached file. Player events update the
 * controller and go on to the media-player listener.
 */
public class ExpressVideoPlayer extends FrameLayout implements MediaPlayerControl.MediaPlayerListener,
        KlevinVideoControllerView.ControllerListener {
    /** The ad's answer to whether the video plays by itself. */
    public interface AutoPlayProvider {
        boolean isAutoPlay();
    }

    public interface VideoControlListener {
        void onEnterFullscreen();

        void onExitFullscreen();
    }

    /** The user's actions on the player. */
    public interface VideoStateListener {
        void onPlayClick();

        void onVisibilityChange(boolean isFull);

        void onVideoFinished();
    }

    public interface VideoPlaybackListener {
        /** The video is in a local file. */
        void onVideoCache();
    }

    private final AdInfo adInfo;
    private final KlevinTextureVideoView videoView;
    private final KlevinVideoControllerView controllerView;
    private String videoPath;
    /**
     * When true, a video error that happens before any path is known switches to streaming the
     * creative URL.
     */
    private boolean playWithDownload;
    /**
     * Set by a pause from the play button or by the host. While true, applyAutoPlay never starts
     * the video.
     */
    private boolean manualPlay;
    private AutoPlayProvider autoPlayProvider;
    private MediaPlayerControl.MediaPlayerListener mediaPlayerListener;
    private VideoPlaybackListener playbackListener;
    private VideoStateListener stateListener;

    public ExpressVideoPlayer(Context context, AdInfo adInfo) {
        super(context);
        this.adInfo = adInfo;
        videoView = new KlevinTextureVideoView(context);
        addView(videoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        controllerView = new KlevinVideoControllerView(context);
        addView(controllerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoController(controllerView);
        videoView.setMediaPlayerListener(this);
        controllerView.setControllerListener(this);
        // adInfo must have video info, because it is read without a check; only the cover is
        // optional.
        AdVideoInfo.CoverInfo cover = adInfo.getVideoInfo().getCoverInfo();
        if (cover != null) {
            controllerView.loadCover(cover.getUrl());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to 9/16 of the width using integer division, so 1080 px wide gives 607
        // px. The parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY));
    }

    public boolean isMute() {
        return videoView.isMuted();
    }

    public void setMute(boolean mute) {
        if (mute) {
            videoView.mute();
        } else {
            videoView.unmute();
        }
    }

    /** Milliseconds; 0 until the video is prepared. */
    public long getDuration() {
        return videoView.getDuration();
    }

    public void showError(int code, String message) {
        Logger2.error("KLEVINSDK_expressVideo", "video error " + code + ": " + message);
        // The fallback happens only while no path is set. After it, the path is the creative URL,
        // so a second error shows the controller's error state instead of trying again.
        if (playWithDownload && videoPath == null) {
            videoPath = adInfo.getCreativeUrl();
            // Auto-play decides whether the streamed video starts now; otherwise it waits for
            // play().
            applyAutoPlay();
        } else {
            controllerView.showError();
        }
    }

    /** The cached video's file. */
    public void setVideoPath(String path) {
        videoPath = path;
        if (playbackListener != null) {
            // onVideoCache fires on every call, before auto-play is applied, even when the same
            // path is given twice.
            playbackListener.onVideoCache();
        }
        applyAutoPlay();
    }

    /** The provider's isAutoPlay answers for the new policy. */
    public void setAutoPlayPolicy(int policy) {
        // This re-runs the auto-play check, which may start the video at once.
        applyAutoPlay();
    }

    private void applyAutoPlay() {
        // All three must hold: no manual play, a provider, and a yes from that provider. Without a
        // provider the video never auto-plays.
        if (!manualPlay && autoPlayProvider != null && autoPlayProvider.isAutoPlay()) {
            play();
        }
    }

    public void setPlayWithDownload(boolean playWithDownload) {
        this.playWithDownload = playWithDownload;
    }

    public void setAutoPlayProvider(AutoPlayProvider autoPlayProvider) {
        this.autoPlayProvider = autoPlayProvider;
    }

    /** The player has no full-screen mode (no detail page), so this listener is not called. */
    public void setControlListener(VideoControlListener listener) {
    }

    public void setMediaPlayerListener(MediaPlayerControl.MediaPlayerListener listener) {
        mediaPlayerListener = listener;
    }

    public void setPlaybackListener(VideoPlaybackListener listener) {
        playbackListener = listener;
    }

    public void setStateListener(VideoStateListener listener) {
        stateListener = listener;
    }

    public boolean isPaused() {
        return videoView.getVideoState() == VideoState.PAUSED;
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** A video the user started or paused is not started again by the auto-play policy. */
    public void setManualPlay(boolean manualPlay) {
        this.manualPlay = manualPlay;
    }

    public void resume() {
        // Unlike play, this starts the view without checking the path and without clearing
        // manualPlay.
        videoView.start();
    }

    public void pause() {
        videoView.pause();
    }

    /** Plays from the start, or on after a pause; the video starts once its surface and data are there. */
    public void play() {
        // Before setVideoPath or the error fallback there is nothing to play, so the call does
        // nothing.
        if (videoPath == null) {
            return;
        }
        // The data source is set and the loading state shown only on the first play. Later calls,
        // for example after a pause, only call start.
        if (videoView.getVideoState() == VideoState.UNINITIALIZED) {
            controllerView.showLoading();
            videoView.setDataSource(videoPath);
        }
        videoView.start();
    }

    public void release() {
        videoView.release();
    }

    /** The play button pauses a playing video; otherwise it is the user's play click. */
    @Override
    public void onPlay() {
        // A tap while the video is playing counts as a manual pause, which also keeps auto-play
        // from restarting it. A tap while it is stopped goes to the host instead of playing
        // directly.
        if (isPlaying()) {
            manualPlay = true;
            pause();
        } else if (stateListener != null) {
            stateListener.onPlayClick();
        }
    }

    @Override
    public void onRetry() {
        // Retry takes the same path as a play tap: it pauses if the video is playing, and
        // otherwise reports a play click to the host.
        onPlay();
    }

    @Override
    public void onPrepared() {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onPrepared();
        }
    }

    @Override
    public void onVideoStart() {
        // Each player callback updates the controller first and then forwards. With no host
        // listener, only the controller changes.
        controllerView.showPlaying();
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onVideoStart();
        }
    }

    @Override
    public void onVideoPause() {
        controllerView.showPaused();
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onVideoPause();
        }
    }

    @Override
    public void onProgressUpdate(long current, long total) {
        // Progress is only forwarded; the controller is not updated here.
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onProgressUpdate(current, total);
        }
    }

    @Override
    public void onVideoComplete() {
        controllerView.showCompleted();
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onVideoComplete();
        }
    }

    @Override
    public void onVideoError(int what, int extra) {
        // Unlike showError, a player error does not try the creative-URL fallback. It only shows
        // the error state and forwards the codes.
        controllerView.showError();
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onVideoError(what, extra);
        }
    }
}
