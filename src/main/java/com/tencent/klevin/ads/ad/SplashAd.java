/*
 * Loads one splash ad through AdLoader, keeping only the first ad returned, and lazily builds a
 * single SplashAdView from that ad and its request. The listener is stored on the ad and also
 * pushed to the view, so it can be set before or after getSplashView. destroy releases the view,
 * and a later getSplashView builds a new one with the context then given.
 */
package com.tencent.klevin.ads.ad;

import android.content.Context;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.SplashAdView;
import com.tencent.klevin.core.ad.AdLoader;

import java.util.List;

/**
 * 开屏广告：load 取回一条广告并缓存好素材；getSplashView 给出开屏 View，由接入方加到容器里，用完 destroy。
 */
public class SplashAd {
    /** 加载结果，在主线程回调一次。 */
    public interface SplashAdLoadListener {
        void onAdLoaded(SplashAd ad);

        void onAdLoadError(int code, String message);
    }

    /** 开屏的展示与交互。 */
    public interface SplashAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdSkip();

        void onAdError(int code, String message);

        void onAdDetailClosed(int type);
    }

    private final SplashAdRequest request;
    private final AdInfo adInfo;
    private SplashAdListener listener;
    private SplashAdView view;

    private SplashAd(SplashAdRequest request, AdInfo adInfo) {
        this.request = request;
        this.adInfo = adInfo;
    }

    public static void load(final SplashAdRequest request, final SplashAdLoadListener listener) {
        AdLoader.load(request, new AdLoader.LoadCallback() {
            @Override
            public void onLoaded(List<AdInfo> ads) {
                listener.onAdLoaded(new SplashAd(request, ads.get(0)));
            }

            @Override
            public void onError(int code, String message) {
                listener.onAdLoadError(code, message);
            }
        });
    }

    public void setListener(SplashAdListener listener) {
        this.listener = listener;
        // Before the view exists the listener is only stored, and getSplashView hands it over when
        // it creates the view.
        if (view != null) {
            view.setSplashAdListener(listener);
        }
    }

    /** 开屏 View（第一次调用时建好）。 */
    public SplashAdView getSplashView(Context context) {
        // The context is used only on first creation. Later calls return the cached view whatever
        // context they pass.
        if (view == null) {
            view = new SplashAdView(context, adInfo, request);
            view.setSplashAdListener(listener);
        }
        return view;
    }

    public void destroy() {
        if (view != null) {
            view.destroy();
            // Clearing the field lets a later getSplashView build a fresh view after destroy.
            view = null;
        }
    }
}
