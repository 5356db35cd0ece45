/*
 * Drives one MediaPlayer through the VideoState states. A source set through a setDataSource
 * overload resets the player and leaves it INITIALIZED; prepareAsync moves it to PREPARING once a
 * surface is also set; onPrepared marks it PREPARED and starts it if a start is pending; start,
 * pause, stop and completion move it on from there. init() must come first, because opening a
 * source does nothing without a MediaPlayer, and a surface given after the source needs another
 * prepareAsync call. Mute and looping are kept in fields and applied again on each prepare.
 */
package com.tencent.klevin.ads.widget.video.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;

import com.tencent.klevin.ads.widget.video.MediaPlayerControl;
import com.tencent.klevin.ads.widget.video.VideoController;
import com.tencent.klevin.ads.widget.video.VideoState;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.utils.ThreadUtils;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Wraps an android.media.MediaPlayer for a video view. It prepares once it has both a data source
 * and a surface, starts when prepared if start() or playWhenPrepared() asked for it, and reports
 * to the listeners and the controller. Progress is polled on the main thread while playing.
 */
public class VideoPlayer implements MediaPlayerControl, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "KLEVINSDK_VideoPlayer";
    /**
     * Milliseconds between progress polls.
     */
    private static final int PROGRESS_INTERVAL = 500;

    private final Context context;
    private final PlayerCallback callback;
    private final Handler handler = ThreadUtils.getHandler();
    private MediaPlayer mediaPlayer;
    private VideoState state = VideoState.UNINITIALIZED;
    // The last data source: a String, Uri, AssetFileDescriptor, FileDescriptor or MediaDataSource.
    private Object source;
    private Surface surface;
    /**
     * Set by start() or playWhenPrepared() on an unprepared player; pause, stop, reset and errors
     * clear it, so a later prepare does not start playback unasked.
     */
    private boolean startWhenPrepared;
    /**
     * This and looping survive reset, so onPrepared can apply them to the freshly prepared player.
     */
    private boolean muted;
    private boolean looping;
    /**
     * When true, touches on the video never show or hide the controls.
     */
    private boolean disableChangeControllerVisibility;
    /**
     * Zero until MediaPlayer reports the video size.
     */
    private int videoWidth;
    private int videoHeight;
    private MediaPlayerListener listener;
    private InfoListener infoListener;
    private SeekCompleteListener seekCompleteListener;
    private VideoController controller;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task stops rescheduling itself once the state leaves PLAYING, so pause,
            // completion and errors end the loop even without removeCallbacks.
            if (!isPlaying()) {
                return;
            }
            int current = getCurrentPosition();
            int total = getDuration();
            if (listener != null) {
                listener.onProgressUpdate(current, total);
            }
            if (controller != null && total > 0) {
                // The long multiply avoids int overflow on long videos and the total check avoids
                // dividing by zero; e.g. 30000 of 60000 ms gives 50.
                controller.setProgress((int) (current * 100L / total));
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoPlayer(Context context, PlayerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void init() {
        // A second init keeps the first MediaPlayer and its listeners.
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            // Without a MediaPlayer the surface is only stored, but it still lets prepareAsync
            // pass its surface check.
            mediaPlayer.setSurface(surface);
        }
    }

    /**
     * A no-op until there is both a data source and a surface, and once preparing has begun.
     */
    public void prepareAsync() {
        if (mediaPlayer == null || surface == null || state != VideoState.INITIALIZED) {
            return;
        }
        state = VideoState.PREPARING;
        mediaPlayer.prepareAsync();
    }

    /**
     * A prepared player that has not started yet starts now; one that is not prepared starts when
     * it is.
     */
    public void playWhenPrepared() {
        // In PLAYING, PAUSED or COMPLETED nothing happens; in the other states only the flag is
        // set, so a player with a source but no surface still waits for prepareAsync.
        if (state == VideoState.PREPARED) {
            start();
        } else if (!isPrepared()) {
            startWhenPrepared = true;
        }
    }

    @Override
    public void start() {
        if (mediaPlayer == null || isPlaying()) {
            return;
        }
        // An unprepared player only records the request; prepareAsync may do nothing yet (no
        // surface or no source), and onPrepared calls start again once preparing finishes.
        if (!isPrepared()) {
            startWhenPrepared = true;
            prepareAsync();
            return;
        }
        mediaPlayer.start();
        state = VideoState.PLAYING;
        if (listener != null) {
            // onVideoStart fires on every start, including a resume from PAUSED, so a listener
            // that wants only the first start must track it itself.
            listener.onVideoStart();
        }
        handler.removeCallbacks(progressTask);
        // Removing first keeps a single polling loop even if the task is still queued.
        handler.post(progressTask);
    }

    @Override
    public void pause() {
        // Cleared even when not playing, so pausing a player that is still preparing cancels its
        // pending start.
        startWhenPrepared = false;
        if (!isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        state = VideoState.PAUSED;
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    /**
     * A stopped player keeps its data source and is prepared again before it plays.
     */
    @Override
    public void stop() {
        startWhenPrepared = false;
        handler.removeCallbacks(progressTask);
        if (!isPrepared()) {
            return;
        }
        // MediaPlayer must be prepared again after stop, so the state goes back to INITIALIZED,
        // where prepareAsync accepts it.
        mediaPlayer.stop();
        state = VideoState.INITIALIZED;
    }

    @Override
    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // After release, the object needs init() before a new source can be opened.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = VideoState.UNINITIALIZED;
    }

    public void reset() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // Unlike release, this keeps the MediaPlayer and clears only its source, so a new
            // setDataSource can follow without init().
            mediaPlayer.reset();
        }
        state = VideoState.UNINITIALIZED;
        source = null;
        startWhenPrepared = false;
    }

    @Override
    public boolean isPlaying() {
        return state == VideoState.PLAYING;
    }

    @Override
    public boolean isPrepared() {
        return state == VideoState.PREPARED || state == VideoState.PLAYING
                || state == VideoState.PAUSED || state == VideoState.COMPLETED;
    }

    @Override
    public boolean isMuted() {
        return muted;
    }

    @Override
    public void mute() {
        muted = true;
        applyVolume();
    }

    @Override
    public void unmute() {
        muted = false;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
        if (controller != null) {
            controller.updateMuteButton();
        }
    }

    /**
     * Each press on the video shows the controller's controls, or hides them when shown.
     */
    public void handleTouchEvent(MotionEvent event) {
        if (controller == null || disableChangeControllerVisibility
                || event.getAction() != MotionEvent.ACTION_DOWN) {
            return;
        }
        if (controller.isShown()) {
            controller.hideControls();
        } else {
            controller.showControls();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Unprepared states return 0 instead of querying MediaPlayer.
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getVideoPath() {
        // Sources given as file descriptors or as a MediaDataSource have no path and return null
        // here.
        return source instanceof String || source instanceof Uri ? source.toString() : null;
    }

    public MediaDataSource getDataSource() {
        return source instanceof MediaDataSource ? (MediaDataSource) source : null;
    }

    @Override
    public VideoState getVideoState() {
        return state;
    }

    /**
     * Progress is polled only while the view is in a window.
     */
    public void onAttachedToWindow() {
        // A player that is still playing when reattached restarts the loop that
        // onDetachedFromWindow removed.
        if (isPlaying()) {
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void onDetachedFromWindow() {
        handler.removeCallbacks(progressTask);
    }

    /**
     * The texture view keeps its SurfaceTexture when the window takes it away, so the player
     * keeps its Surface and plays on.
     */
    public void onSurfaceDestroyed() {
    }

    @Override
    public void setDataSource(String path) {
        openSource(path);
    }

    public void setDataSource(Uri uri) {
        openSource(uri);
    }

    public void setDataSource(AssetFileDescriptor afd) {
        openSource(afd);
    }

    public void setDataSource(FileDescriptor fd) {
        openSource(fd);
    }

    @Override
    public void setDataSource(MediaDataSource mediaDataSource) {
        openSource(mediaDataSource);
    }

    /**
     * Replaces any earlier source and prepares when a surface is there. A source that can't be
     * opened is reported as a playback error.
     */
    private void openSource(Object newSource) {
        if (mediaPlayer == null) {
            return;
        }
        handler.removeCallbacks(progressTask);
        // MediaPlayer accepts a data source only from its idle state, so the earlier source is
        // cleared first, and the polling loop is stopped as well.
        mediaPlayer.reset();
        // Stored before the attempt, so a source that fails still shows in getVideoPath or
        // getDataSource.
        source = newSource;
        try {
            if (newSource instanceof String) {
                mediaPlayer.setDataSource((String) newSource);
            } else if (newSource instanceof Uri) {
                mediaPlayer.setDataSource(context, (Uri) newSource);
            } else if (newSource instanceof AssetFileDescriptor) {
                mediaPlayer.setDataSource((AssetFileDescriptor) newSource);
            } else if (newSource instanceof FileDescriptor) {
                mediaPlayer.setDataSource((FileDescriptor) newSource);
            } else {
                // Only the five setDataSource overloads call this method, so the remaining case is
                // a MediaDataSource.
                mediaPlayer.setDataSource((MediaDataSource) newSource);
            }
        } catch (IOException | RuntimeException e) {
            Logger2.error(TAG, "setDataSource failed: " + e);
            // Reported through onError with MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO, which leaves
            // the state ERROR and skips prepareAsync.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        state = VideoState.INITIALIZED;
        prepareAsync();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            // Stored as well, because onPrepared applies it again.
            mediaPlayer.setLooping(looping);
        }
    }

    public void setDisableChangeControllerVisibility(boolean disableChangeControllerVisibility) {
        this.disableChangeControllerVisibility = disableChangeControllerVisibility;
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public void setOnInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener) {
        this.seekCompleteListener = seekCompleteListener;
    }

    /**
     * The controller drives this player directly.
     */
    public void setVideoController(VideoController controller) {
        this.controller = controller;
        if (controller != null) {
            // Gives the controller its back-reference and brings its mute button in line with the
            // current muted flag.
            controller.setMediaPlayer(this);
            controller.updateMuteButton();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        state = VideoState.PREPARED;
        // Volume and looping are set again, since reset() clears them.
        applyVolume();
        mp.setLooping(looping);
        if (listener != null) {
            listener.onPrepared();
        }
        if (startWhenPrepared) {
            // Cleared first so the request is used only once; start() now passes its prepared
            // check.
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // COMPLETED still counts as prepared, so position and duration stay readable and start()
        // plays again.
        state = VideoState.COMPLETED;
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onVideoComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger2.error(TAG, "onError what=" + what + " extra=" + extra);
        // ERROR is not a prepared state, so position and duration read 0 and start() waits until a
        // new source is opened.
        state = VideoState.ERROR;
        startWhenPrepared = false;
        handler.removeCallbacks(progressTask);
        if (listener != null) {
            listener.onVideoError(what, extra);
        }
        // Handled, so MediaPlayer does not call onCompletion as well.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the two buffering codes are turned into listener calls; the info listener gets
        // every code, those two included.
        if (listener != null) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                listener.onBufferStart();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                listener.onBufferEnd();
            }
        }
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (seekCompleteListener != null) {
            seekCompleteListener.onSeekComplete();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Called without a null check, so the constructor needs a non-null callback.
        callback.onVideoSizeChanged(width, height);
    }

    /**
     * The view that shows the video, told when the video's size is known or changes.
     */
    public interface PlayerCallback {
        void onVideoSizeChanged(int width, int height);
    }
}
