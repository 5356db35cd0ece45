/*
 * Wraps one loaded ad record. load asks AdLoader for ads and keeps the first one. show checks
 * expiry, parks the listener in AdListenerHolder, and starts one of two activities with the ad
 * record as the adInfo extra. The listener reaches the screen only through that holder, so
 * setListener must come before show.
 */
package com.tencent.klevin.ads.ad;

import android.app.Activity;
import android.content.Intent;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InterstitialAdActivity;
import com.tencent.klevin.ads.view.InterstitialWebAdActivity;
import com.tencent.klevin.core.ad.AdLoader;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.sdk.common.AdListenerHolder;
import com.tencent.klevin.utils.StringUtils;

import java.util.List;

/**
 * 插屏广告：load 取回一条广告并缓存好素材；show 打开插屏页（有网页模板的广告是网页插屏）。
 */
public class InterstitialAd {
    /** 加载结果，在主线程回调一次。 */
    public interface InterstitialAdLoadListener {
        void onAdLoaded(InterstitialAd ad);

        void onAdLoadError(int code, String message);
    }

    /** 插屏的展示与交互。 */
    public interface InterstitialAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdError(int code, String message);

        /**
         * type is passed through from the detail screen as an int code.
         */
        void onAdDetailClosed(int type);
    }

    private final AdInfo adInfo;
    private InterstitialAdListener listener;

    private InterstitialAd(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public static void load(AdRequest request, final InterstitialAdLoadListener listener) {
        AdLoader.load(request, new AdLoader.LoadCallback() {
            @Override
            public void onLoaded(List<AdInfo> ads) {
                // Only the first returned ad is kept, even when the loader returns more.
                listener.onAdLoaded(new InterstitialAd(ads.get(0)));
            }

            @Override
            public void onError(int code, String message) {
                listener.onAdLoadError(code, message);
            }
        });
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** 过期的广告不展示，回调 onAdError。 */
    public void show(Activity activity) {
        // Expiry is checked at show time, so an ad that loaded fine can still be refused here.
        // With no listener set, the refusal is silent.
        if (adInfo.isExpire()) {
            if (listener != null) {
                listener.onAdError(ExpressErrorCode.AD_EXPIRED.code, ExpressErrorCode.AD_EXPIRED.message);
            }
            return;
        }
        // The listener is handed over through the holder; only the ad record goes into the intent.
        AdListenerHolder.set(listener);
        // A non-empty web template URL picks the web activity; otherwise the native one is used.
        boolean web = StringUtils.isNotEmpty(adInfo.getWebTemplateUrl());
        Intent intent = new Intent(activity, web ? InterstitialWebAdActivity.class : InterstitialAdActivity.class);
        // This putExtra call requires AdInfo to be Parcelable or Serializable.
        intent.putExtra("adInfo", adInfo);
        activity.startActivity(intent);
    }
}
