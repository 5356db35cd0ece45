/*
 * The order matters: playback state is applied before reset clears what VideoViewManager holds.
 */
package com.tencent.klevin.ads.nativ.view;

/** Once the views are back in their parent, their playback state is set again and the holder cleared. */
class ResetTask implements VideoViewManager.RestoreCallback {
    @Override
    public void onRestored() {
        VideoViewManager.applyPlaybackState();
        VideoViewManager.reset();
    }
}
