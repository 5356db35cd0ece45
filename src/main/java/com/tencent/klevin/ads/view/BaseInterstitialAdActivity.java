/*
 * Base for interstitial ad screens that turns ad callbacks into logs, tracking events and reports.
 * Each InterstitialAd listener method logs and posts a matching runnable to mainHandler. Show and
 * click also send a Reporter event with position, and show, close and click tracking go through
 * adInfo.trackingEvent with placeholder keys. The app's listener is acquired in onCreate and
 * released in onDestroy. A close receiver for the landing page is registered on the first click
 * and unregistered on destroy.
 */
package com.tencent.klevin.ads.view;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.core.report.Reporter;
import com.tencent.klevin.sdk.common.AdListenerHolder;
import com.tencent.klevin.utils.LocalBroadcastHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseInterstitialAdActivity extends BaseActivity implements InterstitialAd.InterstitialAdListener {

    protected InterstitialAd.InterstitialAdListener adListener;
    protected BroadcastReceiver closeReceiver;

    private String adTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Paired with AdListenerHolder.release in onDestroy.
            this.adListener = AdListenerHolder.acquire();
            this.adTypeName = getAdTypeName();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    protected abstract String getAdTypeName();

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Stops the impression timing started in onAdShow.
            this.impressionTracker.stop();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            AdListenerHolder.release();
            unregisterCloseReceiver();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    private void unregisterCloseReceiver() {
        if (this.closeReceiver != null) {
            LocalBroadcastHelper.getInstance(this).unregisterReceiver(this.closeReceiver);
        }
    }

    /**
     * Fills the placeholders for event code 2: a landing page open, for example, sends
     * CLICK_EVENT_TYPE "ad_click" with DELIVERY_TYPE "landing_page".
     */
    protected void trackClickEvent(String deliveryType) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("{CLICK_EVENT_TYPE}", "ad_click");
        params.put("{DELIVERY_TYPE}", deliveryType);
        this.adInfo.trackingEvent(2, params);
    }

    protected void registerCloseReceiver() {
        // The null check keeps repeated clicks from registering a second receiver; it listens for
        // the landing page's local ACTION_CLOSE broadcast.
        if (this.closeReceiver == null) {
            this.closeReceiver = new InterstitialAdReceiver(this);
            LocalBroadcastHelper.getInstance(this).registerReceiver(this.closeReceiver, new IntentFilter("com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE"));
        }
    }

    @Override
    public void onAdClick() {
        Logger2.info("KLEVINSDK_interstitialAd", "ad click");
        this.mainHandler.post(new InterstitialAdClickRunnable(this));
        try {
            Reporter.reportEvent("InterstitialAD", this.adInfo.getRequestId(), "click_ad", 0, "", "", 0, "", "success", this.position, 0);
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_interstitialAd", "ad click:" + e.getMessage());
        }
    }

    @Override
    public void onAdShow() {
        Logger2.info("KLEVINSDK_interstitialAd", "ad show");
        this.mainHandler.post(new InterstitialAdShowRunnable(this));
        // Tracking, impression start and report share one try, so an exception in an earlier step
        // skips the later ones and is only logged.
        try {
            Map<String, Object> params = new HashMap<>(4);
            params.put("{IMP_EVENT_TYPE}", "ad_imp");
            this.adInfo.trackingEvent(1, params);
            this.impressionTracker.start();
            Reporter.reportEvent("InterstitialAD", this.adInfo.getRequestId(), "show_success", 0, "", "", 0, "", "success", this.position, 0);
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_interstitialAd", "ad show:" + e.getMessage());
        }
    }

    @Override
    public void onAdClosed() {
        Logger2.info("KLEVINSDK_interstitialAd", "ad close");
        this.mainHandler.post(new InterstitialAdClosedRunnable(this));
        // SKIP_EVENT_TYPE is 1 here, while the splash close path sends 0; unlike show and click,
        // nothing here catches exceptions.
        Map<String, Object> params = new HashMap<>();
        params.put("{SKIP_EVENT_TYPE}", 1);
        this.adInfo.trackingEvent(5, params);
    }

    @Override
    public void onAdError(int code, String message) {
        Logger2.error("KLEVINSDK_interstitialAd", "ad error: " + code + ", " + message);
        this.mainHandler.post(new InterstitialAdErrorRunnable(this, code, message));
    }

    @Override
    public void onAdDetailClosed(int type) {
        Logger2.info("KLEVINSDK_interstitialAd", "ad detail close, interaction type: " + type);
        this.mainHandler.post(new InterstitialAdDetailClosedRunnable(this, type));
    }
}
