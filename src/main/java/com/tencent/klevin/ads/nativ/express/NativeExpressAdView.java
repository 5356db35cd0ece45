/*
 * FrameLayout that hosts one express ad and forwards its events to the app. The constructor picks
 * a video or image controller, wires two inner handlers into it and records whether attaching the
 * render succeeded; most public setters pass straight through to that controller.
 * ExpressInteractionHandler turns controller events into AdInteractionListener calls and holds
 * back onRenderSuccess until the page has loaded and a positive size is known.
 * VideoAdEventForwarder relays playback events to the VideoAdListener and tags each one with this
 * view.
 */
package com.tencent.klevin.ads.nativ.express;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.express.ExpressVideoHost;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.DensityUtils;

public class NativeExpressAdView extends FrameLayout implements ExpressAdCallback {
    private ExpressTemplateAd adController;
    private ExpressInteractionHandler adCallback;
    private NativeExpressAd.AdInteractionListener interactionListener;
    private NativeExpressAd.VideoAdListener videoAdListener;
    /**
     * Set once in the constructor from onRenderAttached and read by isRendered. It is separate
     * from the inner handler's own rendered flag, which tracks the success callback.
     */
    private boolean rendered = false;
    private AdSize adSize;

    public NativeExpressAdView(Context context, AdInfo adInfo, Sspservice.Position adPosition) {
        super(context);

        // 根据广告数据类型创建控制器
        // 如果有视频数据使用，则使用视频控制器
        if (adInfo != null && adInfo.getVideoInfo() != null) {
            // Chosen only when adInfo has video info; a null adInfo, or one without video, falls
            // through to the image controller below.
            adController = new VideoNativeExpressAd(this, adInfo, adPosition);
        } else {
            adController = new ImageNativeExpressAd(this, adInfo, adPosition);
        }

        // 设置事件监听器
        adCallback = new ExpressInteractionHandler();
        // One handler object serves as both the event callback and the host listener, so the
        // render and layout callbacks share its pageLoaded and size state.
        adController.setEventCallback(adCallback);
        // 设置视图宿主监听器
        adController.setHostListener(adCallback);
        // 设置视频播放事件处理
        adController.setVideoListener(new VideoAdEventForwarder());
        rendered = adController.onRenderAttached();
    }

    public void setAdSize(AdSize adSize) {
        // Kept here so onRenderSuccess can use its size.
        this.adSize = adSize;
        adController.setAdSize(adSize);
    }

    protected void setAppDownloadListener(AppDownloadListener appDownloadListener) {
        adController.setAppDownloadListener(appDownloadListener);
    }

    public void setAutoDownloadPolicy(int policy) {
        adController.setAutoDownloadPolicy(policy);
    }

    public void setAutoPlayPolicy(int policy) {
        adController.onPlayPolicyChanged(policy);
    }

    protected void setInteractionListener(NativeExpressAd.AdInteractionListener listener) {
        // Events that arrive before a listener is set are dropped, because every handler checks
        // for null.
        interactionListener = listener;
    }

    public void setMute(boolean mute) {
        adController.setMuted(mute);
    }

    protected void setVideoAdListener(NativeExpressAd.VideoAdListener listener) {
        videoAdListener = listener;
    }

    /**
     * Detaches the view from its parent, releases the controller and clears the reference.
     * adController is null afterwards, so destroy has to be the last call made on this view.
     */
    public void destroy() {
        removeAllViews();
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        adController.release();
        adController = null;
    }

    public boolean isRendered() {
        return rendered;
    }

    public void loadAd() {
        adController.loadAd();
    }

    /**
     * 广告交互事件处理
     */
    private class ExpressInteractionHandler implements ExpressAdCallback.AdEventCallback, ExpressVideoHost.ExpressHostListener {
        // 是否已通知渲染成功
        private boolean rendered = false;
        // 广告页面是否已加载
        private boolean pageLoaded = false;
        /**
         * Sizes in dp. onLayoutChanged converts from px; for example, 1080px at density 3.0
         * becomes 360dp. onRenderSuccess copies adSize as it is.
         */
        private float layoutWidth = 0;
        private float layoutHeight = 0;

        /**
         * Marks the page loaded. When adSize has a positive height, its width and height are taken
         * directly as the reported size; with no adSize, or a height of 0, the size has to come
         * from onLayoutChanged before success is reported.
         */
        @Override
        public void onRenderSuccess() {
            pageLoaded = true;
            if (adSize != null && adSize.getHeight() > 0) {
                layoutWidth = adSize.getWidth();
                layoutHeight = adSize.getHeight();
            }
            notifyRenderSuccess(NativeExpressAdView.this);
        }

        @Override
        public void onLayoutChanged(int viewWidth, int viewHeight) {
            // Negative sizes are ignored entirely. Zero passes this check but still blocks the
            // success callback, because notifyRenderSuccess needs both sizes above 0.
            if (viewWidth < 0 || viewHeight < 0) {
                return;
            }
            Logger2.info("KLEVINSDK_nativeExpressAd", "onLayout width: " + viewWidth + ", height: " + viewHeight);
            setContainerSize(viewWidth, viewHeight);
            layoutWidth = DensityUtils.px2dp(getContext(), viewWidth);
            layoutHeight = DensityUtils.px2dp(getContext(), viewHeight);
            notifyRenderSuccess(NativeExpressAdView.this);
        }

        @Override
        public void onAdClick() {
            if (interactionListener != null) {
                interactionListener.onAdClick(NativeExpressAdView.this);
            }
        }

        @Override
        public void onAdDetailClosed(int closeType) {
            if (interactionListener != null) {
                interactionListener.onAdDetailClosed(closeType);
            }
        }

        @Override
        public void onAdShow() {
            if (interactionListener != null) {
                interactionListener.onAdShow(NativeExpressAdView.this);
            }
        }

        @Override
        public void onRenderFail(int code, String msg) {
            removeAllViews();
            if (interactionListener != null) {
                interactionListener.onRenderFailed(NativeExpressAdView.this, code, msg);
            }
        }

        @Override
        public void onAdClose() {
            if (interactionListener != null) {
                interactionListener.onAdClose(NativeExpressAdView.this);
            }
        }

        private void setContainerSize(int width, int height) {
            // Reuses the view's existing layout params when it has them, which keeps their
            // subclass and other fields; otherwise plain ViewGroup params are created.
            // setLayoutParams runs in both cases so the new size takes effect.
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
            } else {
                params = new ViewGroup.LayoutParams(width, height);
            }
            setLayoutParams(params);
        }

        /**
         * Fires onRenderSuccess at most once per handler, setting rendered only after the call.
         * Example: onLayoutChanged(1080, 600) at density 3.0 arrives before the page loads, giving
         * 360 by 200 dp, and returns early here. The later onRenderSuccess then reports 360 by
         * 200, unless adSize has a positive height, in which case its values replace them.
         */
        private void notifyRenderSuccess(NativeExpressAdView adView) {
            // With no listener the method returns without setting rendered, so a listener set
            // later can still get success on the next layout or render event.
            if (interactionListener == null) return;
            if (rendered) return;
            if (!pageLoaded || layoutWidth <= 0 || layoutHeight <= 0) return;
            // 广告渲染成功，通知接收广告
            interactionListener.onRenderSuccess(adView, layoutWidth, layoutHeight);
            rendered = true;
        }
    }

    /**
     * Relays controller video events to videoAdListener, adding this view as the source; each call
     * is skipped while no listener is set.
     */
    private class VideoAdEventForwarder implements ExpressAdCallback.VideoCallback {

        @Override
        public void onVideoStart() {
            if (videoAdListener != null) {
                videoAdListener.onVideoStartPlay(NativeExpressAdView.this);
            }
        }

        @Override
        public void onVideoPaused() {
            if (videoAdListener != null) {
                videoAdListener.onVideoPaused(NativeExpressAdView.this);
            }
        }

        @Override
        public void onVideoCached() {
            if (videoAdListener != null) {
                videoAdListener.onVideoCached(NativeExpressAdView.this);
            }
        }

        @Override
        public void onVideoLoad() {
            if (videoAdListener != null) {
                videoAdListener.onVideoLoad(NativeExpressAdView.this);
            }
        }

        @Override
        public void onProgressUpdate(long progress, long duration) {
            if (videoAdListener != null) {
                videoAdListener.onProgressUpdate(NativeExpressAdView.this, progress, duration);
            }
        }

        @Override
        public void onVideoComplete() {
            if (videoAdListener != null) {
                videoAdListener.onVideoComplete(NativeExpressAdView.this);
            }
        }

        @Override
        public void onVideoError(int what, int extra) {
            if (videoAdListener != null) {
                videoAdListener.onVideoError(NativeExpressAdView.this, what, extra);
            }
        }
    }
}
