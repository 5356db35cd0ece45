/*
 * A click listener that calls toggleMute on the controller view and hands any Throwable to
 * KlevinManager.reportException, so a failure never escapes the click dispatch.
 */
package com.tencent.klevin.ads.widget.video;

import android.view.View;

import com.tencent.klevin.KlevinManager;

/** The controller's mute button: sound on or off. */
class MuteClickListener implements View.OnClickListener {
    final KlevinVideoControllerView controllerView;

    MuteClickListener(KlevinVideoControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public void onClick(View view) {
        try {
            controllerView.toggleMute();
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
