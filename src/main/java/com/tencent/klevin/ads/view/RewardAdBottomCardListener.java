/*
 * Maps each action reported by the ad click handler to an end-card click tracked on the reward
 * activity. The actions are other, landing page, deeplink and download, each with its fixed type
 * string.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.core.action.AdClickHandler;

/**
 * Tracks the same action types as RewardAdClickListener, but passes false instead of true as the
 * second argument.
 */
class RewardAdBottomCardListener implements AdClickHandler.ActionListener {

  /**
   * This activity's trackEndCardClick records every action.
   */
  final RewardAdActivity activity;

  RewardAdBottomCardListener(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onOtherAction() {
    activity.trackEndCardClick("other", false);
  }

  @Override
  public void onOpenLandingPage() {
    activity.trackEndCardClick("landing_page", false);
  }

  @Override
  public void onOpenDeeplink() {
    activity.trackEndCardClick("deeplink", false);
  }

  @Override
  public void onStartDownload() {
    activity.trackEndCardClick("download", false);
  }
}
