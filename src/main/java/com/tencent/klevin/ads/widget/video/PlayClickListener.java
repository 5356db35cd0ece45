/*
 * A click listener that calls togglePlay on the controller view and hands any Throwable to
 * KlevinManager.reportException, so a failure never escapes the click dispatch.
 */
package com.tencent.klevin.ads.widget.video;

import android.view.View;

import com.tencent.klevin.KlevinManager;

/** The controller's play button. */
class PlayClickListener implements View.OnClickListener {
    final KlevinVideoControllerView controllerView;

    PlayClickListener(KlevinVideoControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public void onClick(View view) {
        try {
            controllerView.togglePlay();
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
