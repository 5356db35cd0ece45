/*
 * A Runnable that calls hideControls on the controller view and hands any Throwable to
 * KlevinManager.reportException, so a failure never escapes to the thread running it.
 */
package com.tencent.klevin.ads.widget.video;

import com.tencent.klevin.KlevinManager;

/** Hides the controller's controls when their time is up. */
class HideControlsTask implements Runnable {
    final KlevinVideoControllerView controllerView;

    HideControlsTask(KlevinVideoControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public void run() {
        try {
            controllerView.hideControls();
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
