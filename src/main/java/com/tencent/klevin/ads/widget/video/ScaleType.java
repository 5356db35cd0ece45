/*
 * A plain enum of three modes with no fields or behavior of its own.
 */
package com.tencent.klevin.ads.widget.video;

/**
 * How KlevinTextureVideoView fits the video into its measure spec.
 */
public enum ScaleType {
    DEFAULT,
    CROP,
    CENTER_CROP
}
