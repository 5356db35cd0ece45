/*
 * Video surface view whose player events pass through an AdVideoListener helper, created and
 * registered as the player's media-player and seek-complete listener during construction. Caller
 * listeners, ad info, the controller and progress listeners are handed to the helper rather than
 * replacing it on the player.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.video.player.AdVideoListener;
import com.tencent.klevin.ads.widget.video.player.AdVideoView;

public class KlevinAdSurfaceVideoView extends KlevinSurfaceVideoView implements AdVideoView {
    private AdVideoListener adHelper;

    public KlevinAdSurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public KlevinAdSurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    private void initListeners() {
        adHelper = new AdVideoListener();
        adHelper.setVideoView(this);
        super.setMediaPlayerListener(adHelper);
        super.setOnSeekCompleteListener(adHelper);
    }

    public void setAdInfo(AdInfo info) {
        adHelper.setAdInfo(info);
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerControl.MediaPlayerListener listener) {
        // Re-registers the helper with the player so a caller's listener never displaces it; the
        // caller's listener is kept by the helper instead.
        super.setMediaPlayerListener(adHelper);
        adHelper.setMediaPlayerListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(MediaPlayerControl.SeekCompleteListener listener) {
        adHelper.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setVideoController(VideoController controller) {
        // The controller goes to both the player and the helper.
        super.setVideoController(controller);
        adHelper.setVideoController(controller);
    }

    public void setVideoProgressListener(MediaPlayerControl.ProgressListener listener) {
        adHelper.setVideoProgressListener(listener);
    }
}
