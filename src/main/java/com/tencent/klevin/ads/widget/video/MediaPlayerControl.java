/*
 * VideoPlayer implements these calls and AdVideoView extends them. The nested listener types carry
 * events back out, and AdVideoListener implements MediaPlayerListener and SeekCompleteListener to
 * relay them.
 */
package com.tencent.klevin.ads.widget.video;

import android.media.MediaDataSource;

/**
 * Playback calls that a video view offers its controller, and the listeners its player reports
 * to.
 */
public interface MediaPlayerControl {
    void init();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    boolean isPrepared();

    boolean isMuted();

    void mute();

    void unmute();

    /**
     * In milliseconds; VideoPlayer returns 0 for both this and getDuration until the player is
     * prepared.
     */
    int getCurrentPosition();

    int getDuration();

    VideoState getVideoState();

    /**
     * VideoPlayer resets its player on each call, replacing any earlier source.
     */
    void setDataSource(String path);

    void setDataSource(MediaDataSource mediaDataSource);

    /**
     * Playback events. Every method does nothing by default, so a listener writes only the ones
     * it needs.
     */
    interface MediaPlayerListener {
        default void onPrepared() {
        }

        default void onVideoStart() {
        }

        default void onVideoPause() {
        }

        default void onVideoReplay() {
        }

        default void onVideoComplete() {
        }

        /**
         * what and extra are MediaPlayer error codes; VideoPlayer also sends MEDIA_ERROR_UNKNOWN
         * with MEDIA_ERROR_IO when a source can't be opened.
         */
        default void onVideoError(int what, int extra) {
        }

        default void onEnterFullScreen() {
        }

        default void onExitFullScreen() {
        }

        default void onBufferStart() {
        }

        default void onBufferEnd() {
        }

        default void onVideoCache() {
        }

        /**
         * Both values are in milliseconds.
         */
        default void onProgressUpdate(long current, long total) {
        }
    }

    /**
     * Gets MediaPlayer's info codes as they come, for example 3 for the first rendered frame.
     */
    interface InfoListener {
        void onInfo(int what, int extra);
    }

    interface SeekCompleteListener {
        void onSeekComplete();
    }

    interface ProgressListener {
        /**
         * In milliseconds, as in onProgressUpdate, which AdVideoListener forwards here.
         */
        void onProgress(long current, long total);
    }
}
