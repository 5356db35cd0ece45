/*
 * Displays video on a texture and transforms it to cover a target box while keeping the video's
 * aspect ratio. The box is the size given to setFixedSize, with each dimension falling back to the
 * view's own size when its fixed value is zero. When the player reports a non-zero video size, the
 * texture buffer is resized to it, a layout is requested and a display matrix is rebuilt.
 * Measuring uses the fixed size when both parts are set, and otherwise fits the video's ratio into
 * the parent's specs.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.tencent.klevin.base.log.Logger2;

public class FixedTextureVideoView extends KlevinTextureVideoView {
    private String logTag = "KLEVINSDK_TextureVideoView";
    private Matrix transformMatrix;
    /**
     * If either fixed dimension is zero, onMeasure measures from the video, while each resized
     * getter falls back to the view size on its own.
     */
    private int fixedWidth;
    private int fixedHeight;
    /**
     * When true, transformVideo moves the scaled frame so its top edge meets the box top instead
     * of staying vertically centred.
     */
    private boolean centerCrop;

    public FixedTextureVideoView(Context context, boolean centerCrop) {
        this(context, null);
        this.centerCrop = centerCrop;
    }

    /**
     * Sizes the texture buffer to the video's own pixels, so the frame is not first rescaled to
     * the view; nothing happens if the texture is not available yet.
     */
    private void updateSurfaceSize(int videoWidth, int videoHeight) {
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        if (surfaceTexture != null) {
            surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
        }
    }

    /**
     * Builds the matrix so a point is first scaled by video/box, which undoes the view's stretch
     * to native size. It is then translated by half the size difference to centre it, then scaled
     * by the larger box/video ratio about the box centre to cover the box. Example: box 1080x1920
     * and video 1280x720 give sx 0.84375 and sy 2.667, so the frame becomes about 3413x1920 with
     * its sides cropped.
     */
    private void transformVideo(int videoWidth, int videoHeight) {
        if (getResizedHeight() == 0 || getResizedWidth() == 0) {
            Logger2.e(logTag, "transformVideo, getResizedHeight=" + getResizedHeight() + ",getResizedWidth=" + getResizedWidth());
            return;
        }
        // Calculate the scale.
        float sx = getResizedWidth() / (float) videoWidth;
        float sy = getResizedHeight() / (float) videoHeight;
        Logger2.e(logTag, "transformVideo, sx=" + sx);
        Logger2.e(logTag, "transformVideo, sy=" + sy);
        float maxScale = Math.max(sx, sy);

        // Transform the screen
        if (transformMatrix == null) {
            transformMatrix = new Matrix();
        } else {
            transformMatrix.reset();
        }
        transformMatrix.preTranslate((getResizedWidth() - videoWidth) / 2, (getResizedHeight() - videoHeight) / 2);
        transformMatrix.preScale(videoWidth / (float) getResizedWidth(), videoHeight / (float) getResizedHeight());
        transformMatrix.postScale(maxScale, maxScale, getResizedWidth() / 2, getResizedHeight() / 2);
        if (centerCrop) {
            // Shifts down by half the vertical overflow, which puts the frame's top at the box
            // top. Example: box 1080x1080 and video 720x1280 give maxScale 1.5 and a scaled height
            // of 1920, so the shift is (1920-1080)/2 = 420.
            transformMatrix.postTranslate(0, (videoHeight * maxScale - getResizedHeight()) / 2);
        }
        Logger2.e(logTag, "transformVideo, maxScale=" + maxScale);
        setTransform(transformMatrix);
        postInvalidate();
        Logger2.e(logTag, "transformVideo, videoWidth=" + videoWidth + ",videoHeight=" + videoHeight);
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        if (videoWidth != 0 && videoHeight != 0) {
            updateSurfaceSize(videoWidth, videoHeight);
            requestLayout();
            transformVideo(videoWidth, videoHeight);
            Logger2.e(logTag, String.format("OnVideoSizeChangedListener, mVideoWidth=%d,mVideoHeight=%d", videoWidth, videoHeight));
        } else {
            super.onVideoSizeChanged(videoWidth, videoHeight);
        }
    }

    /**
     * Compares ratios by cross-multiplying integers and shrinks one side to match the video.
     * Example: both specs exact at 1080x1920 with a 1280x720 video: 1280*1920 exceeds 1080*720, so
     * height becomes 720*1080/1280 = 607. Before the video size is known, the specs' default sizes
     * are used.
     */
    protected void measureVideo(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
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
        }

        setMeasuredDimension(width, height);
    }

    public void setFixedSize(int width, int height) {
        fixedHeight = height;
        fixedWidth = width;
        Logger2.e(logTag, "setFixedSize,width=" + width + "height=" + height);
        requestLayout();
    }

    public int getResizedHeight() {
        return fixedHeight == 0 ? getHeight() : fixedHeight;
    }

    public int getResizedWidth() {
        return fixedWidth == 0 ? getWidth() : fixedWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both fixed dimensions must be non-zero; the fixed size then overrides the parent's specs
        // entirely.
        if (fixedWidth != 0 && fixedHeight != 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            measureVideo(widthMeasureSpec, heightMeasureSpec);
        }
        Logger2.e(logTag, String.format("onMeasure, fixedWidth=%d,fixedHeight=%d", fixedWidth, fixedHeight));
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context);
    }
}
