/*
 * Connects a mediation splash slot to an MBSplashHandler. loadAd builds an inner
 * MintegralSplashAd, which creates the handler, sets its load timeout, registers listeners and
 * starts a preload. Load results go back to the adapter through notifyAdLoaded or notifyAdFailed.
 * Show, click and dismiss events go to the ad's callback when that callback is a splash listener.
 * Whether a bid token from getAdm is present picks the token or plain form of preload, show and
 * readiness, and destroy releases the handler.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.JProtect;
import com.bytedance.msdk.adapter.TTAbsAdLoaderAdapter;
import com.bytedance.msdk.adapter.ad.GMSplashBaseAdapter;
import com.bytedance.msdk.adapter.listener.ITTAdapterSplashAdListener;
import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.adapter.util.TTLogUtil;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConstant;
import com.bytedance.msdk.base.TTBaseAd;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

import java.util.Map;

public class MintegralSplashAdapter extends GMSplashBaseAdapter {

    /**
     * Set by each loadAd that finds a splash slot and null before that, so destroy before any load
     * does nothing.
     */
    private MintegralSplashAd mintegralSplashAd;

    @Override
    public String getAdNetWorkName() {
        return "mintegral";
    }

    @JProtect
    @Override
    public void loadAd(Context context, Map<String, Object> bundle) {
        super.loadAd(context, bundle);
        if (mGMAdSlotSplash != null) {
            // Default of 3000 ms, kept when the bundle is null, lacks the key, or maps it to null.
            int adLoadTimeout = 3000;
            if (bundle != null && bundle.containsKey("ad_load_timeout")) {
                Object objTimeout = bundle.get("ad_load_timeout");
                if (objTimeout != null) {
                    // A non-null value must be an Integer, because this cast unboxes it and any
                    // other type throws here.
                    adLoadTimeout = (int) objTimeout;
                }
            }
            // The context must be an Activity, since it is cast to one for the handler.
            mintegralSplashAd = new MintegralSplashAd((Activity) context, this, adLoadTimeout);
            mintegralSplashAd.load();
        } else {
            // Without a splash slot no ad is created and the failure is reported at once.
            notifyLoadFailBecauseGMAdSlotIsNull();
        }

    }

    @Override
    public String getSdkVersion() {
        return "MAL_16.2.27";
    }

    @Override
    public void destroy() {
        // The null check covers destroy before any load, or after a load that had no slot.
        if (mintegralSplashAd != null) {
            mintegralSplashAd.onDestroy();
        }
    }


    /**
     * Wraps one MBSplashHandler as a mediation ad, and a non-null handler is what marks the ad as
     * live.
     */
    class MintegralSplashAd extends TTBaseAd {

        private TTAbsAdLoaderAdapter adapter;
        private MBSplashHandler splashHandler;

        public MintegralSplashAd(Activity activity, TTAbsAdLoaderAdapter adapter, int adLoadTimeout) {
            this.adapter = adapter;
            // The slot id comes from the adapter passed in. Both listeners are attached here,
            // before load() starts the preload that fires them.
            splashHandler = new MBSplashHandler(activity, "", adapter.getAdSlotId());
            splashHandler.setLoadTimeOut(adLoadTimeout);
            splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds, int requestType) {
                    if (adapter != null) {
                        adapter.notifyAdLoaded(MintegralSplashAd.this);
                    }
                }

                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String message, int requestType) {
                    if (adapter != null) {
                        adapter.notifyAdFailed(new AdError(message));
                    }
                }

                @Override
                public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean supported) {

                }
            });

            splashHandler.setSplashShowListener(new MBSplashShowListener() {
                @Override
                public void onShowSuccessed(MBridgeIds mBridgeIds) {
                    // Show events are forwarded only when the callback is a splash listener.
                    // Otherwise they are dropped, including when the callback is null, since
                    // instanceof is false for null.
                    if(mTTAdatperCallback instanceof ITTAdapterSplashAdListener) {
                      getSplashAdListener().onAdShow();
                    }
                }

                @Override
                public void onShowFailed(MBridgeIds mBridgeIds, String message) {
                   if(mTTAdatperCallback instanceof ITTAdapterSplashAdListener) {
                       getSplashAdListener().onAdShowFail(new AdError(message));
                   }
                }

                @Override
                public void onAdClicked(MBridgeIds mBridgeIds) {
                    if(mTTAdatperCallback instanceof ITTAdapterSplashAdListener) {
                      getSplashAdListener().onAdClicked();
                    }

                }

                @Override
                public void onDismiss(MBridgeIds mBridgeIds, int type) {
                   if(mTTAdatperCallback instanceof ITTAdapterSplashAdListener) {
                      getSplashAdListener().onAdDismiss();
                    }
                }

                // Tick and zoom-out events, like zoom-out support above, are received but not
                // forwarded.
                @Override
                public void onAdTick(MBridgeIds mBridgeIds, long millisUntilFinished) {

                }

                @Override
                public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {

                }
            });

        }


        @JProtect
        public void load() {
            if (splashHandler != null) {
                // A non-empty bid token selects token preload. showSplashAd and isReadyStatus make
                // the same check, so a token present here is also used at show and readiness time.
                if (!TextUtils.isEmpty(MintegralSplashAdapter.this.getAdm())) {
                    Logger.d("TTMediationSDK", TTLogUtil.getTagThirdLevelById(MintegralSplashAdapter.this.getAdapterRit(), MintegralSplashAdapter.this.getAdSlotId()) + "loadAdWithBid......MintegralSplashAdapter...loadAd start....");
                    splashHandler.preLoadByToken(MintegralSplashAdapter.this.getAdm());
                } else {
                    Logger.d("TTMediationSDK", TTLogUtil.getTagThirdLevelById(MintegralSplashAdapter.this.getAdapterRit(), MintegralSplashAdapter.this.getAdSlotId()) + "loadAdWithoutBid......MintegralSplashAdapter...loadAd start....");
                    splashHandler.preLoad();
                }
            }
        }

        @Override
        public String getReqId() {
            // After onDestroy the handler is null, so the id falls back to the base class value.
            if (splashHandler != null) {
                return splashHandler.getRequestId();
            }
            return super.getReqId();
        }


        @JProtect
        @Override
        public void showSplashAd(ViewGroup container) {
            // A null container or a destroyed ad makes this do nothing, and no show-failure
            // callback is sent.
            if (container != null && splashHandler != null) {
                // The container is cleared first so the splash is its only child.
                container.removeAllViews();
                if (!TextUtils.isEmpty(MintegralSplashAdapter.this.getAdm())) {
                    splashHandler.show(container, MintegralSplashAdapter.this.getAdm());
                } else {
                    splashHandler.show(container);
                }
            }
        }

        @Override
        public void onDestroy() {
            if (splashHandler != null) {
                splashHandler.onDestroy();
                // Nulling the handler makes hasDestroyed return true, load and show do nothing,
                // and isReadyStatus report not ready. A second call only reaches super.onDestroy.
                splashHandler = null;
            }
            super.onDestroy();
        }

        @Override
        public boolean hasDestroyed() {
            return splashHandler == null;
        }

        @Override
        public GMAdConstant.AdIsReadyStatus isReadyStatus() {
            // Example: with a token present but the handler already destroyed, the first branch
            // returns AD_IS_NOT_READY without asking the handler.
            if (!TextUtils.isEmpty(MintegralSplashAdapter.this.getAdm())) {
                if (splashHandler != null && splashHandler.isReady(MintegralSplashAdapter.this.getAdm())) {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            } else {
                if (splashHandler != null && splashHandler.isReady()) {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return GMAdConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
        }

        @JProtect
        private ITTAdapterSplashAdListener getSplashAdListener() {
            // Each call site checks instanceof first, so this cast cannot fail there.
            return ((ITTAdapterSplashAdListener) mTTAdatperCallback);
        }
    }
}
