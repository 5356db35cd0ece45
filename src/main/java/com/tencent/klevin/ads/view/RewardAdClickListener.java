package com.tencent.klevin.ads.view;

import com.tencent.klevin.core.action.AdClickHandler;

/**
 * Tracks each end-card action type with true as the second argument. RewardAdBottomCardListener
 * tracks the same types with false.
 */
class RewardAdClickListener implements AdClickHandler.ActionListener {

  final RewardAdActivity activity;

  RewardAdClickListener(RewardAdActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onOtherAction() {
    activity.trackEndCardClick("other", true);
  }

  @Override
  public void onOpenLandingPage() {
    activity.trackEndCardClick("landing_page", true);
  }

  @Override
  public void onOpenDeeplink() {
    activity.trackEndCardClick("deeplink", true);
  }

  @Override
  public void onStartDownload() {
    activity.trackEndCardClick("download", true);
  }
}
