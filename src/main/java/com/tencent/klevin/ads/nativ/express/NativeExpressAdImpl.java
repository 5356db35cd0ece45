/*
 * Wraps one loaded AdInfo as a NativeExpressAd, lazily building a NativeExpressAdView and keeping
 * the app's listeners and its play, download and mute settings so they can be applied whenever the
 * view exists. The constructor copies ad count, position id, mute and download policy from the
 * request, then posts createAdView; getAdView creates the view at once if that task has not yet
 * run. Each setter stores its value and forwards it to an existing view, and createAdView
 * reapplies all of them. render loads the ad only if the view reports it rendered; otherwise it
 * reports a webview creation failure to the interaction listener.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.ad.NativeExpressAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.ad.AdLoader;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ThreadUtils;

public class NativeExpressAdImpl extends NativeExpressAd {

    private final AdLoader adLoader;
    private NativeExpressAdView adView;
    private Sspservice.Position position = new Sspservice.Position();
    private AdInfo adInfo;
    private AppDownloadListener downloadListener;
    private VideoAdListener videoAdListener;
    /**
     * Valid values are 0 to 2; setAutoPlayPolicy replaces anything else with this default of 1.
     */
    private int autoPlayPolicy = 1;
    private int autoDownloadPolicy = 0;
    private AdInteractionListener interactionListener;
    private boolean mute = true;

    public NativeExpressAdImpl(NativeExpressAdRequest request, AdInfo adInfo) {
        adLoader = new AdLoader(request, adInfo);
        this.adInfo = adInfo;
        // A null request leaves the default position, mute on, auto-play 1 and auto-download 0.
        if (request != null) {
            position.adCount = request.getAdCount();
            position.posId = request.getPosId();
            this.mute = request.isMute();
            this.autoDownloadPolicy = request.getAutoDownloadPolicy();
        }
        // The view is created in a posted task, and getAdView creates it immediately if it is
        // asked for first.
        startCreateTask();
    }

    @Override
    public NativeExpressAdView getAdView() {
        if (adView == null) {
            createAdView();
        }
        return adView;
    }

    @Override
    public void setAdSize(AdSize adSize) {
        NativeExpressAdView view = getAdView();
        if (view != null) {
            view.setAdSize(adSize);
        }
    }

    @Override
    public void setAutoPlayPolicy(int policy) {
        // Policies outside 0 to 2 fall back to 1: 5 becomes 1, while 2 stays 2.
        if (policy < 0 || policy > 2) {
            policy = 1;
        }
        this.autoPlayPolicy = policy;
        if (adView != null) {
            adView.setAutoPlayPolicy(autoPlayPolicy);
        }
    }

    @Override
    public void destroy() {
        // After destroy, adView is null, so a later getAdView builds a fresh view that gets the
        // stored settings.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    protected AdLoader getAdLoader() {
        return adLoader;
    }

    @Override
    public void setDownloadListener(AppDownloadListener appDownloadListener) {
        this.downloadListener = appDownloadListener;
        if (adView != null) {
            adView.setAppDownloadListener(downloadListener);
        }
    }

    @Override
    public void setInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
        if (adView != null) {
            adView.setInteractionListener(interactionListener);
        }
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
        if (adView != null) {
            adView.setVideoAdListener(videoAdListener);
        }
    }

    @Override
    public boolean isVideoAd() {
        return adInfo != null && adInfo.getVideoInfo() != null;
    }

    @Override
    public void render() {
        NativeExpressAdView view = getAdView();
        if (view == null) {
            return;
        }
        // isRendered decides between loading the ad and reporting AD_CREATE_WEBVIEW_FAILED;
        // without an interaction listener, the failure is not reported anywhere.
        if (view.isRendered()) {
            view.loadAd();
        } else {
            if (interactionListener != null) {
                ExpressErrorCode code = ExpressErrorCode.AD_CREATE_WEBVIEW_FAILED;
                interactionListener.onRenderFailed(view, code.code, code.message);
            }
        }
    }

    final void createAdView() {
        // Both the posted task and getAdView may call this. The second call keeps the existing
        // view and only reapplies settings and listeners.
        if (adView == null) {
            adView = new NativeExpressAdView(SdkEnvironment.getInstance().getContext(), adInfo, position);
        }
        applyPolicies();
        applyListeners();
    }

    private void startCreateTask() {
        ThreadUtils.post(new CreateAdViewTask(this));
    }

    private void applyPolicies() {
        if (adView != null) {
            adView.setAutoPlayPolicy(autoPlayPolicy);
            adView.setAutoDownloadPolicy(autoDownloadPolicy);
            adView.setMute(mute);
        }
    }

    private void applyListeners() {
        // Each setter re-stores the same value and forwards it to the new adView; null listeners
        // are skipped.
        if (interactionListener != null) {
            setInteractionListener(interactionListener);
        }
        if (videoAdListener != null) {
            setVideoAdListener(videoAdListener);
        }
        if (downloadListener != null) {
            setDownloadListener(downloadListener);
        }
    }
}
