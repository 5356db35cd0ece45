/*
 * Operations a player uses to drive an on-screen controller and attach itself to it.
 */
package com.tencent.klevin.ads.widget.video;

public interface VideoController {
    void updateMuteButton();

    void setProgress(int progress);

    void showControls();

    void hideControls();

    boolean isShown();

    void setMediaPlayer(MediaPlayerControl mediaPlayer);
}
