/*
 * Stores everything VideoViewManager.attachViews needs and calls it when run, so the attach can be
 * posted and happen later, after the views are detached. Any Throwable from attachViews is
 * reported to KlevinManager rather than propagated.
 */
package com.tencent.klevin.ads.nativ.view;

import android.view.ViewGroup;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.widget.video.KlevinTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;

/** Adds the video and controller views to the parent once they have left their old one. */
class AttachTask implements Runnable {
    final ViewGroup parent;
    final KlevinTextureVideoView videoView;
    final ViewGroup.LayoutParams layoutParams;
    final KlevinVideoControllerView controllerView;
    /**
     * Given to attachViews unchanged. ResetTask is one implementation of this callback.
     */
    final VideoViewManager.RestoreCallback callback;

    AttachTask(ViewGroup parent, KlevinTextureVideoView videoView, ViewGroup.LayoutParams layoutParams,
               KlevinVideoControllerView controllerView, VideoViewManager.RestoreCallback callback) {
        this.parent = parent;
        this.videoView = videoView;
        this.layoutParams = layoutParams;
        this.controllerView = controllerView;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            VideoViewManager.attachViews(parent, videoView, layoutParams, controllerView, callback);
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
