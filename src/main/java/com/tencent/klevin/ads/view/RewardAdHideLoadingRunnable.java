/*
 * Hides the reward activity's cover image, reached through the first-frame listener;
 * RewardFirstFrameListener posts it to the UI thread on the first rendered frame.
 */
package com.tencent.klevin.ads.view;

import android.view.View;

import com.tencent.klevin.KlevinManager;

class RewardAdHideLoadingRunnable implements Runnable {

  final RewardFirstFrameListener frameListener;

  RewardAdHideLoadingRunnable(RewardFirstFrameListener frameListener) {
    this.frameListener = frameListener;
  }

  @Override
  public void run() {
    try {
      frameListener.activity.coverImage.setVisibility(View.GONE);
    } catch (Throwable e) {
      KlevinManager.reportException(e);
    }
  }
}
