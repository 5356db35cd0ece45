/*
 * Surface-backed video view that delegates playback, data sources and listeners to a VideoPlayer
 * created in the constructor. Every delegating method checks the player for null and falls back to
 * a neutral result: 0 for positions and sizes, null for paths and sources, false for state checks
 * and UNINITIALIZED for the video state. A surface holder callback is registered in init, and
 * attachDisplay binds a stored holder to the player. Video size changes fix the surface buffer to
 * the video's pixels and trigger a layout, which onMeasure sizes to keep the video's aspect ratio.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaDataSource;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.klevin.ads.widget.video.player.VideoPlayer;

import java.io.FileDescriptor;

public class KlevinSurfaceVideoView extends SurfaceView implements MediaPlayerControl, VideoPlayer.PlayerCallback {
    VideoPlayer player;
    /**
     * Stays null until assigned; attachDisplay does nothing while it is null.
     */
    SurfaceHolder surfaceHolder = null;
    boolean surfaceReady = false;
    /**
     * Created at field initialisation, so it exists before init registers it with the holder.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolderCallback(this);

    private int videoSarNum;
    private int videoSarDen;

    public KlevinSurfaceVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KlevinSurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The player is created before init because init initialises it and every other method
        // delegates to it.
        player = new VideoPlayer(context, this);
        init();
    }

    /**
     * Binds the holder to the player, then signals attached followed by ready, so the player has
     * its display before it is told the surface can be used.
     */
    final void attachDisplay() {
        if (surfaceHolder == null) {
            return;
        }

        if (player != null) {
            player.setDisplay(surfaceHolder);
            player.onSurfaceAttached();
            player.onSurfaceReady();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (player != null) {
            player.handleTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void init() {
        if (player != null) {
            player.initPlayer();
        }
        getHolder().addCallback(surfaceCallback);
        // SURFACE_TYPE_PUSH_BUFFERS is a deprecated setting that newer Android versions apply
        // automatically.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public MediaDataSource getDataSource() {
        return player != null ? player.getDataSource() : null;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public String getVideoPath() {
        return player != null ? player.getVideoPath() : null;
    }

    @Override
    public VideoState getVideoState() {
        return player != null ? player.getVideoState() : VideoState.UNINITIALIZED;
    }

    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player != null) {
            player.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.onDetachedFromWindow();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            // Both sizes exact: whichever dimension is too large for the ratio is shrunk, so the
            // view can end up smaller than the spec on one side.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                if (videoWidth * height < width * videoHeight) {
                    width = videoWidth * height / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = videoHeight * width / videoWidth;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                int heightSpecSize = videoHeight * width / videoWidth;
                if (heightSpecMode != MeasureSpec.AT_MOST || heightSpecSize <= height) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                int widthSpecSize = videoWidth * height / videoHeight;
                if (widthSpecMode != MeasureSpec.AT_MOST || widthSpecSize <= width) {
                    width = widthSpecSize;
                }
            } else {
                int widthSpecSize = videoWidth;
                int heightSpecSize = videoHeight;
                if (heightSpecMode == MeasureSpec.AT_MOST && videoHeight > height) {
                    heightSpecSize = height;
                    widthSpecSize = height * videoWidth / videoHeight;
                }

                if (widthSpecMode == MeasureSpec.AT_MOST && widthSpecSize > width) {
                    height = width * videoHeight / videoWidth;
                } else {
                    width = widthSpecSize;
                    height = heightSpecSize;
                }
            }
        } else if ((videoSarNum > 0) && (videoSarDen > 0)) {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (videoSarDen * width >= videoSarNum * height && height != 0) {
                if (videoSarDen * width > videoSarNum * height || width == 0) {
                    width = videoSarNum * height / videoSarDen;
                }
            } else {
                height = videoSarDen * width / videoSarNum;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void setDataSource(String path) {
        if (player != null) {
            player.setDataSource(path);
        }
    }

    /**
     * Disables changing the visibility of the video controller.
     */
    public void setDisableChangeControllerVisibility(boolean isDisable) {
        if (player != null) {
            player.setDisableChangeControllerVisibility(isDisable);
        }
    }

    public void setLooping(boolean isLooping) {
        if (player != null) {
            player.setLooping(isLooping);
        }
    }

    public void setMediaPlayerListener(MediaPlayerControl.MediaPlayerListener listener) {
        if (player != null) {
            player.setMediaPlayerListener(listener);
        }
    }

    public void setOnInfoListener(MediaPlayerControl.InfoListener listener) {
        if (player != null) {
            player.setOnInfoListener(listener);
        }
    }

    public void setOnSeekCompleteListener(MediaPlayerControl.SeekCompleteListener listener) {
        if (player != null) {
            player.setOnSeekCompleteListener(listener);
        }
    }

    public void setVideoController(VideoController videoController) {
        if (player != null) {
            player.setVideoController(videoController);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    public void setDataSource(Uri path) {
        if (player != null) {
            player.setDataSource(path);
        }
    }

    /**
     * Zero sizes are ignored, so the holder keeps its previous size; otherwise the buffer is fixed
     * to the video's pixels and a layout pass re-runs onMeasure with the new video dimensions.
     */
    final void setSurfaceFixedSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        SurfaceHolder holder = getHolder();
        if (holder != null) {
            holder.setFixedSize(width, height);
        }
        requestLayout();
    }

    @Override
    public boolean isPrepared() {
        return player != null && player.isPrepared();
    }

    public void setDataSource(AssetFileDescriptor afd) {
        if (player != null) {
            player.setDataSource(afd);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        setSurfaceFixedSize(width, height);
    }

    public void setDataSource(FileDescriptor fd) {
        if (player != null) {
            player.setDataSource(fd);
        }
    }

    @Override
    public void setDataSource(MediaDataSource mediaDataSource) {
        if (player != null) {
            player.setDataSource(mediaDataSource);
        }
    }
}
