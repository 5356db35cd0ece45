/*
 * AdVideoListener calls this only on its first onVideoStart, never again.
 */
package com.tencent.klevin.ads.widget.video;

/** 广告视频第一次开始播放。 */
public interface PlayingCallback {
    void onPlayStart();
}
