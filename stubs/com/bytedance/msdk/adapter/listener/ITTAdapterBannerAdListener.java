/*
 * Stand-in for the mediation host's listener of a banner ad's events.
 */
package com.bytedance.msdk.adapter.listener;

public interface ITTAdapterBannerAdListener {

    void onAdClicked();

    void onAdLeftApplication();
}
