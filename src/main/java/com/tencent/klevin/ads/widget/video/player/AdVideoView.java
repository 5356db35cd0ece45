package com.tencent.klevin.ads.widget.video.player;

import com.tencent.klevin.ads.widget.video.MediaPlayerControl;

/** 播放广告视频的 View，AdVideoListener 从它读出播放的位置与时长。 */
public interface AdVideoView extends MediaPlayerControl {
}
