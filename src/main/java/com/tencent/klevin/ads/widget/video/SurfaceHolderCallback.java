/*
 * SurfaceHolder callback for a KlevinSurfaceVideoView that stores the holder in the view and tells
 * its player about surface changes. Destruction clears the holder, detaches the display and sets
 * surfaceReady. The next creation sees that flag, posts a SurfaceSizeRestorer and clears the flag
 * again.
 */
package com.tencent.klevin.ads.widget.video;

import android.view.SurfaceHolder;

class SurfaceHolderCallback implements SurfaceHolder.Callback {
    final KlevinSurfaceVideoView videoView;

    SurfaceHolderCallback(KlevinSurfaceVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int newWidth, int newHeight) {
        // Playback restarts only when the player asks to resume and the new surface size equals
        // the video size.
        boolean needRestartPlay = videoView.player == null ? false : videoView.player.shouldResume();
        boolean sizeMatchesVideo = videoView.getVideoWidth() == newWidth
                && videoView.getVideoHeight() == newHeight;
        if (videoView.player != null && needRestartPlay && sizeMatchesVideo) {
            videoView.player.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        videoView.surfaceHolder = surfaceHolder;
        videoView.attachDisplay();
        if (videoView.surfaceReady) {
            videoView.post(new SurfaceSizeRestorer(this));
        }
        videoView.surfaceReady = false;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        videoView.surfaceHolder = null;
        if (videoView.player != null) {
            videoView.player.setDisplay(null);
            videoView.player.onSurfaceDestroyed();
        }
        videoView.surfaceReady = true;
    }
}
