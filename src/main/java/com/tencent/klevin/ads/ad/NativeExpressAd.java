/*
 * Abstract ad handle with one implementation object per loaded ad. The static load wraps each
 * AdInfo from AdLoader in a NativeExpressAdImpl that also keeps the request. Callers configure
 * listeners, size and autoplay policy, then call render. The view from getAdView is ready to place
 * once onRenderSuccess fires, and destroy ends the ad's use.
 */
package com.tencent.klevin.ads.ad;

import android.view.View;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.nativ.express.NativeExpressAdImpl;
import com.tencent.klevin.core.ad.AdLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生模板广告：load 取回至多请求条数的广告；接入方设好监听、大小与自动播放策略后 render()，
 * 渲染成功后把 getAdView() 加到自己的界面里，用完 destroy。有视频信息的广告是视频广告。
 */
public abstract class NativeExpressAd {
    /** 加载结果，在主线程回调一次。 */
    public interface NativeExpressAdLoadListener {
        void onAdLoaded(List<NativeExpressAd> ads);

        void onAdLoadError(int code, String message);
    }

    /** 渲染、展示与交互；宽高为 dp。 */
    public interface AdInteractionListener {
        void onRenderSuccess(View view, float width, float height);

        void onRenderFailed(View view, int code, String message);

        void onAdShow(View view);

        void onAdClick(View view);

        void onAdClose(View view);

        void onAdDetailClosed(int type);
    }

    /** 视频广告的播放；进度为毫秒。 */
    public interface VideoAdListener {
        void onVideoLoad(View view);

        void onVideoStartPlay(View view);

        void onVideoPaused(View view);

        void onVideoCached(View view);

        void onProgressUpdate(View view, long current, long total);

        void onVideoComplete(View view);

        void onVideoError(View view, int what, int extra);
    }

    public static void load(final NativeExpressAdRequest request, final NativeExpressAdLoadListener listener) {
        AdLoader.load(request, new AdLoader.LoadCallback() {
            @Override
            public void onLoaded(List<AdInfo> ads) {
                // One wrapper per returned ad, in the loader's order.
                List<NativeExpressAd> loaded = new ArrayList<>();
                for (AdInfo adInfo : ads) {
                    // Every wrapper gets the same request object, including its mute and
                    // auto-download settings.
                    loaded.add(new NativeExpressAdImpl(request, adInfo));
                }
                listener.onAdLoaded(loaded);
            }

            @Override
            public void onError(int code, String message) {
                listener.onAdLoadError(code, message);
            }
        });
    }

    public abstract View getAdView();

    public abstract void setAdSize(AdSize adSize);

    /** 0 总是自动播放，1 只在 Wi-Fi 下自动播放，2 同 0；其他值按 1。 */
    public abstract void setAutoPlayPolicy(int policy);

    public abstract void destroy();

    protected abstract AdLoader getAdLoader();

    public abstract void setDownloadListener(AppDownloadListener listener);

    public abstract void setInteractionListener(AdInteractionListener listener);

    public abstract void setVideoAdListener(VideoAdListener listener);

    public abstract boolean isVideoAd();

    public abstract void render();
}
