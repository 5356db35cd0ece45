/*
 * Shows video in a TextureView through a VideoPlayer that the view creates itself, and passes
 * nearly every control, query and listener call on to that player, answering 0, false, null or
 * UNINITIALIZED when no player is set. init() registers the view as its own
 * SurfaceTextureListener. When a texture becomes available, it is stored, wrapped in a Surface and
 * handed to the player, which is prepared asynchronously and told to play once prepared. onMeasure
 * sizes the view from the video's dimensions according to the chosen ScaleType. A non-zero size
 * change reported by the player triggers a new layout.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaDataSource;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.tencent.klevin.ads.widget.video.player.VideoPlayer;
import com.tencent.klevin.base.log.Logger2;

import java.io.FileDescriptor;

public class KlevinTextureVideoView extends TextureView
        implements TextureView.SurfaceTextureListener, MediaPlayerControl, VideoPlayer.PlayerCallback {
    /**
     * Picks the strategy used in onMeasure; DEFAULT takes the standard path, which fits the video
     * inside the space it is given.
     */
    private ScaleType scaleType = ScaleType.DEFAULT;
    private VideoPlayer player;
    /**
     * The stored texture is reused by later onSurfaceTextureAvailable calls; surface wraps it and
     * is created lazily in openVideo.
     */
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;
    /**
     * Size given through setVideoSize; onMeasure uses it only when the player reports no video
     * size, and setting it does not request a layout.
     */
    private int videoWidth;
    private int videoHeight;

    public KlevinTextureVideoView(Context context) {
        super(context);
        // The player gets this view as its callback, so onVideoSizeChanged arrives here; init()
        // then registers the texture listener, without which openVideo would never run.
        player = new VideoPlayer(context, this);
        init();
    }

    /**
     * Runs from onSurfaceTextureAvailable; without a texture there is nothing to render into, so
     * it only logs. An existing Surface is reused, and playWhenPrepared makes playback begin once
     * the asynchronous preparation finishes.
     */
    private void openVideo() {
        if (surfaceTexture == null) {
            Logger2.info("KLEVINSDKVideoView", "SurfaceTexture is not available, can't open video.");
            return;
        }
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }
        if (player != null) {
            player.setSurface(surface);
            player.prepareAsync();
            player.playWhenPrepared();
        }
    }

    @Override
    public boolean isMuted() {
        if (player != null) {
            return player.isMuted();
        }
        return false;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void mute() {
        if (player != null) {
            player.mute();
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (player != null) {
            player.handleTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void init() {
        if (player != null) {
            player.init();
        }
        setSurfaceTextureListener(this);
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public boolean isPrepared() {
        if (player != null) {
            return player.isPrepared();
        }
        return false;
    }

    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public MediaDataSource getDataSource() {
        if (player != null) {
            return player.getDataSource();
        }
        return null;
    }

    @Override
    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    public String getVideoPath() {
        if (player != null) {
            return player.getVideoPath();
        }
        return null;
    }

    @Override
    public VideoState getVideoState() {
        if (player != null) {
            return player.getVideoState();
        }
        return VideoState.UNINITIALIZED;
    }

    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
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
        // Dimensions come from the player; getDefaultSize yields the spec size for EXACTLY and
        // AT_MOST and the video size for UNSPECIFIED, and stays the result when no size is known.
        int videoW = getVideoWidth();
        int videoH = getVideoHeight();
        int width = getDefaultSize(videoW, widthMeasureSpec);
        int height = getDefaultSize(videoH, heightMeasureSpec);
        if (videoW > 0 && videoH > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            // CROP enlarges one side so the view keeps the video's ratio while covering the spec.
            // With spec 1080x600 and a 1920x1080 video, 1080*1080=1166400 exceeds
            // 600*1920=1152000, so height becomes 1166400/1920=607.
            if (scaleType == ScaleType.CROP && (widthSpecSize != 0 || heightSpecSize != 0)) {
                int specAspect = widthSpecSize * videoH;
                int videoAspect = heightSpecSize * videoW;
                if (specAspect >= videoAspect && widthSpecSize != 0) {
                    if (specAspect > videoAspect || heightSpecSize == 0) {
                        heightSpecSize = specAspect / videoW;
                    }
                } else {
                    widthSpecSize = videoAspect / videoH;
                }

                // Each side is capped at the display's pixel size; a computed side larger than the
                // screen is replaced by the screen dimension.
                DisplayMetrics metric = getContext().getApplicationContext().getResources().getDisplayMetrics();
                width = metric.widthPixels;
                height = metric.heightPixels;
                if (widthSpecSize <= width) {
                    width = widthSpecSize;
                }
                if (heightSpecSize <= height) {
                    height = heightSpecSize;
                }
                setMeasuredDimension(width, height);
                return;
            }
            // CENTER_CROP keeps the spec-derived size and scales the content about the centre
            // instead, undoing on one axis the stretch that a TextureView applies to fill itself.
            // For a 1080x1080 view with a 1920x1080 video, widthScale 0.5625 and heightScale 1.0
            // give scale 1.0 and an x factor of about 1.78, which crops the sides.
            if (scaleType == ScaleType.CENTER_CROP) {
                float widthScale = (float) width / videoW;
                float heightScale = (float) height / videoH;
                float scale = Math.max(widthScale, heightScale);
                Matrix transform = getMatrix();
                transform.setScale(scale / widthScale, scale / heightScale, width / 2, height / 2);
                setTransform(transform);
                setMeasuredDimension(width, height);
                return;
            }
            // Both sides fixed: shrink whichever side is too long for the video's ratio. For
            // 1080x1080 with 1920x1080, 1920*1080 > 1080*1080, so height = 1080*1080/1920 = 607.
            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;

                if (videoW * height < width * videoH) {
                    width = height * videoW / videoH;
                } else if (videoW * height > width * videoH) {
                    height = width * videoH / videoW;
                }
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                // Only the width is fixed: the height follows the ratio and is clipped to an
                // AT_MOST limit, which may then break the ratio.
                width = widthSpecSize;
                height = width * videoH / videoW;
                if (heightSpecMode == MeasureSpec.AT_MOST
                        && height > heightSpecSize) {
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                // Only the height is fixed: the mirror case, deriving the width from the height.
                height = heightSpecSize;
                width = height * videoW / videoH;
                if (widthSpecMode == MeasureSpec.AT_MOST
                        && width > widthSpecSize) {
                    width = widthSpecSize;
                }
            } else {
                // Neither side is fixed: start from the video's own size and shrink to each
                // AT_MOST bound in turn, keeping the ratio.
                width = videoW;
                height = videoH;
                if (heightSpecMode == MeasureSpec.AT_MOST
                        && height > heightSpecSize) {
                    height = heightSpecSize;
                    width = height * videoW / videoH;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST
                        && width > widthSpecSize) {
                    width = widthSpecSize;
                    height = width * videoH / videoW;
                }
            }
        } else if (videoWidth > 0 && videoHeight > 0) {
            // Fallback for a size from setVideoSize: fit the spec sizes to that ratio. For spec
            // 1080x1920 and 1920x1080, 1080*1080 < 1920*1920, so height = 1080*1080/1920 = 607; a
            // zero height also takes that branch.
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if (videoHeight * width >= videoWidth * height && height != 0) {
                if (videoHeight * width > videoWidth * height || width == 0) {
                    width = videoWidth * height / videoHeight;
                }
            } else {
                height = videoHeight * width / videoWidth;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The first texture is stored. On a later call, API 16 and up puts the stored texture back
        // on the view so the existing Surface stays valid; older versions release the old texture
        // and Surface and wrap the new texture instead.
        if (this.surfaceTexture == null) {
            this.surfaceTexture = surfaceTexture;
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                setSurfaceTexture(this.surfaceTexture);
            } else {
                this.surfaceTexture.release();
                this.surfaceTexture = surfaceTexture;
                if (surface != null) {
                    surface.release();
                }
                surface = new Surface(this.surfaceTexture);
            }
        }
        openVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (player != null) {
            player.onSurfaceDestroyed();
        }
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each frame update replaces the stored texture with the one being drawn.
        surfaceTexture = surface;
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void setDataSource(String videoPath) {
        if (player != null) {
            player.setDataSource(videoPath);
        }
    }

    public void setDisableChangeControllerVisibility(boolean disableChangeControllerVisibility) {
        if (player != null) {
            player.setDisableChangeControllerVisibility(disableChangeControllerVisibility);
        }
    }

    public void setLooping(boolean isLooping) {
        if (player != null) {
            player.setLooping(isLooping);
        }
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        if (player != null) {
            player.setMediaPlayerListener(listener);
        }
    }

    public void setOnInfoListener(InfoListener listener) {
        if (player != null) {
            player.setOnInfoListener(listener);
        }
    }

    public void setOnSeekCompleteListener(SeekCompleteListener listener) {
        if (player != null) {
            player.setOnSeekCompleteListener(listener);
        }
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setVideoController(VideoController controller) {
        if (player != null) {
            player.setVideoController(controller);
        }
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        if (videoWidth != 0 && videoHeight != 0) {
            requestLayout();
        }
    }

    @Override
    public void unmute() {
        if (player != null) {
            player.unmute();
        }
    }

    public void setDataSource(Uri uri) {
        if (player != null) {
            player.setDataSource(uri);
        }
    }

    public void setDataSource(AssetFileDescriptor fd) {
        if (player != null) {
            player.setDataSource(fd);
        }
    }

    public void setDataSource(FileDescriptor fileDescriptor) {
        if (player != null) {
            player.setDataSource(fileDescriptor);
        }
    }

    @Override
    public void setDataSource(MediaDataSource mediaDataSource) {
        if (player != null) {
            player.setDataSource(mediaDataSource);
        }
    }
}
