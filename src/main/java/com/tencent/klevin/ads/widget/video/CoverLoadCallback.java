/*
 * Sets the controller view's showCover flag when the cover image loads successfully; a failed load
 * leaves the flag as it was.
 */
package com.tencent.klevin.ads.widget.video;

import com.tencent.klevin.lib.image.ImageLoadCallback;

/** A cover that has loaded is shown again when the video completes. */
class CoverLoadCallback implements ImageLoadCallback {
    final KlevinVideoControllerView controllerView;

    CoverLoadCallback(KlevinVideoControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public void onSuccess() {
        controllerView.showCover = true;
    }

    @Override
    public void onError(Exception e) {
    }
}
