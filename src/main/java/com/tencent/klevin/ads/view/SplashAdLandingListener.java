/*
 * Reports each click action to the splash view under its action name. Landing-page and deeplink
 * actions release the view before they report, and the other and download actions leave the view
 * in place.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.core.action.AdClickHandler;

class SplashAdLandingListener implements AdClickHandler.ActionListener {

  final SplashAdView view;

  SplashAdLandingListener(SplashAdView view) {
    this.view = view;
  }

  @Override
  public void onOtherAction() {
    view.handleClick("other");
  }

  @Override
  public void onOpenLandingPage() {
    // The release happens before handleClick, so the view is let go before the landing page click
    // is reported.
    view.release();
    view.handleClick("landing_page");
  }

  @Override
  public void onOpenDeeplink() {
    // A deeplink releases the view, reports the click, then closes the ad.
    view.release();
    view.handleClick("deeplink");
    view.onAdClosed();
  }

  @Override
  public void onStartDownload() {
    view.handleClick("download");
  }
}
