/*
 * Passes one interstitial listener along through a static field; acquire reads without clearing,
 * so it stays until release or the next set.
 */
package com.tencent.klevin.sdk.common;

import com.tencent.klevin.ads.ad.InterstitialAd;

/** 把接入方的插屏 listener 交给打开的插屏页。 */
public final class AdListenerHolder {
    private static InterstitialAd.InterstitialAdListener listener;

    private AdListenerHolder() {
    }

    public static synchronized void set(InterstitialAd.InterstitialAdListener adListener) {
        listener = adListener;
    }

    public static synchronized InterstitialAd.InterstitialAdListener acquire() {
        return listener;
    }

    public static synchronized void release() {
        listener = null;
    }
}
