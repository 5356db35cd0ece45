/*
 * A single teardown call, destroy(), that takes no arguments and returns nothing.
 */
package com.tencent.klevin.ads.widget.video.player;

/** 广告视频 View 用完时释放播放器与监听。 */
public interface AdFrameListener {
    void destroy();
}
