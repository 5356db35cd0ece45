/*
 * Texture-based ad video view that routes listeners, ad info, playback settings and the controller
 * to an AdVideoListener helper created with the view. Unlike the surface variant, the helper
 * becomes the player's media-player listener only when setMediaPlayerListener is called.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.video.player.AdFrameListener;
import com.tencent.klevin.ads.widget.video.player.AdVideoListener;
import com.tencent.klevin.ads.widget.video.player.AdVideoView;

public class KlevinAdTextureVideoView extends KlevinTextureVideoView implements AdVideoView, AdFrameListener {
    private AdVideoListener adHelper = new AdVideoListener();

    public KlevinAdTextureVideoView(Context context) {
        super(context);
        adHelper.setVideoView(this);
    }

    @Override
    public void destroy() {
        // The helper is released first, then the view's player through release().
        adHelper.release();
        release();
    }

    public void setAdInfo(AdInfo info) {
        adHelper.setAdInfo(info);
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerControl.MediaPlayerListener listener) {
        // The helper stays the listener the player calls; the caller's listener is stored on the
        // helper.
        super.setMediaPlayerListener(adHelper);
        adHelper.setMediaPlayerListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayerControl.SeekCompleteListener listener) {
        // Unlike setMediaPlayerListener, nothing is registered with the player here.
        adHelper.setOnSeekCompleteListener(listener);
    }

    public void setPlayOnline(boolean isOnline) {
        adHelper.setPlayOnline(isOnline);
    }

    public void setPlayingCallback(PlayingCallback playingCallback) {
        adHelper.setPlayingCallback(playingCallback);
    }

    public void setReportModule(String reportModule) {
        adHelper.setReportModule(reportModule);
    }

    @Override
    public void setVideoController(VideoController controller) {
        super.setVideoController(controller);
        adHelper.setVideoController(controller);
    }

    public void setVideoProgressListener(MediaPlayerControl.ProgressListener listener) {
        adHelper.setVideoProgressListener(listener);
    }
}
