/*
 * VideoPlayer moves through these; isPrepared() counts PREPARED, PLAYING, PAUSED and COMPLETED as
 * prepared.
 */
package com.tencent.klevin.ads.widget.video;

/**
 * Where a VideoPlayer stands. INITIALIZED has a data source and waits for a surface to prepare;
 * a stopped player goes back to it.
 */
public enum VideoState {
    UNINITIALIZED,
    INITIALIZED,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    COMPLETED,
    ERROR
}
