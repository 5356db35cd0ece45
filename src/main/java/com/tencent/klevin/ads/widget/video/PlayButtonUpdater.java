/*
 * Runnable that togglePlay posts to refresh the controller's play button after a delay.
 */
package com.tencent.klevin.ads.widget.video;

import com.tencent.klevin.KlevinManager;

class PlayButtonUpdater implements Runnable {
    final KlevinVideoControllerView controllerView;

    PlayButtonUpdater(KlevinVideoControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public void run() {
        // Any failure is reported instead of being thrown on the UI thread.
        try {
            controllerView.updatePlayButton();
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }
}
