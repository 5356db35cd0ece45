/*
 * Loads a Unity Ads banner for the mediation layer and relays its loaded, failed, click and
 * leave-app events. loadAd reads the app id from localExtra and hands off to a fresh inner
 * UnityBannerAd. That ad builds and loads a BannerView once UnityAds reports it is initialized.
 * Until then it posts message 1 after 50 ms to a lazily created unity-banner HandlerThread.
 * handleMsg answers by running loadBanner again on the UI thread and spending one retry, and it
 * releases the thread when the budget is gone. destroy stops that thread and tears down the view.
 */
package com.bytedance.msdk.adapter.unity;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.JProtect;
import com.bytedance.msdk.adapter.ad.GMBannerBaseAdapter;
import com.bytedance.msdk.adapter.listener.ITTAdapterBannerAdListener;
import com.bytedance.msdk.adapter.util.Logger;
import com.bytedance.msdk.adapter.util.TTLogUtil;
import com.bytedance.msdk.adapter.util.ThreadHelper;
import com.bytedance.msdk.adapter.util.WeakHandler;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.base.TTBaseAd;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class UnityBannerAdapter extends GMBannerBaseAdapter implements WeakHandler.IHandler {

    public static final String TAG = "UnityBannerAdapter";
    /**
     * Only checked for emptiness. BannerView is keyed by the ad slot id, not by this value.
     */
    private String appId;
    /**
     * Kept so handleMsg can rerun loadBanner later with the same context, cast to Activity.
     */
    private Context context;

    /**
     * Both are created by the first uninitialized loadBanner and nulled by releaseThread, so a
     * later uninitialized load creates them again.
     */
    private WeakHandler handler = null;
    private HandlerThread handlerThread = null;

    // Remaining retries while the Unity SDK is still initializing
    private final AtomicInteger retryCount = new AtomicInteger(255);
    /**
     * Replaced on each load that passes the appId check. destroy and handleMsg skip their work
     * while it is null.
     */
    private UnityBannerAd bannerAd = null;

    @Override
    @JProtect
    public void loadAd(Context context, Map<String, Object> localExtra) {
        super.loadAd(context, localExtra);
        this.context = context;
        if (mGMAdSlotBanner == null) {
            notifyLoadFailBecauseGMAdSlotIsNull();
            return;
        }

        if (localExtra == null) {
            return;
        }

        // When the key is absent, appId keeps whatever an earlier load stored.
        if (localExtra.containsKey("tt_ad_network_config_appid")) {
            appId = (String) localExtra.get("tt_ad_network_config_appid");
        }

        if (TextUtils.isEmpty(appId)) {
            notifyAdFailed(new AdError("Unity AppId can not be null"));
            return;
        }
        // A new ad per load starts with notified false, so each load reports at most one result.
        bannerAd = new UnityBannerAd();
        bannerAd.loadBanner((Activity)context);
    }

    @Override
    public void destroy() {
        if (bannerAd != null) {
            // Quitting the looper first drops any pending retry message; onDestroy then removes
            // the view.
            bannerAd.releaseThread();
            bannerAd.onDestroy();
        }
    }

    @Override
    public String getAdNetWorkName() {
        return "unity";
    }

    @Override
    public String getSdkVersion() {
        String result = "0.0";
        try {
            result = UnityAds.getVersion();
        } catch (Exception ex) {
            // do nothing
        }

        return result;
    }

    class UnityBannerAd extends TTBaseAd implements BannerView.IListener {

        private BannerView bannerView;
        /**
         * Lets only the first of onBannerLoaded or onBannerFailedToLoad reach the adapter; later
         * callbacks are ignored.
         */
        private boolean notified;
        /**
         * Volatile because it is set by onDestroy and read through hasDestroyed, possibly from
         * other threads.
         */
        private volatile boolean destroyed = false;

        @JProtect
        void loadBanner(Activity activity) {
            Logger.e("TTMediationSDK", TTLogUtil.getTagThirdLevelById(UnityBannerAdapter.this.getAdapterRit(), UnityBannerAdapter.this.getAdSlotId()) + "loadBannerAd=" + UnityAds.isInitialized());
            if (UnityAds.isInitialized()) {
                // The placement is the ad slot id, and the size is computed from the application
                // context.
                bannerView = new BannerView(activity, UnityBannerAdapter.this.getAdSlotId(), UnityBannerSize.getDynamicSize(activity.getApplicationContext()));
                bannerView.setListener(this);
                bannerView.load();
            } else {
                Logger.e("TTMediationSDK", "Unity Banner Ad is initing..., retry once");
                // The thread and handler are created once and reused by every later retry.
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("unity-banner");
                    handlerThread.start();
                }
                if (handler == null) {
                    handler = new WeakHandler(handlerThread.getLooper(), UnityBannerAdapter.this);
                }

                // Message 1 is the retry read by handleMsg on the unity-banner thread, which hands
                // loadBanner back to the UI thread.
                handler.sendEmptyMessageDelayed(1, 50L);
            }
        }

        @JProtect
        private ITTAdapterBannerAdListener getBannerListener() {
            // Unchecked cast; both event callbacks test instanceof before calling this.
            return (ITTAdapterBannerAdListener) mTTAdatperCallback;
        }

        @Override
        @JProtect
        public View getAdView() {
            return bannerView;
        }

        @Override
        public boolean hasDestroyed() {
            return destroyed;
        }

        @Override
        public void onDestroy() {
            // Set before the UI post, so hasDestroyed is already true while the view teardown is
            // still queued.
            destroyed = true;
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerView != null) {
                        // Clearing the listener first stops later view events from reaching this
                        // ad.
                        bannerView.setListener(null);
                        bannerView.destroy();
                    }
                }
            });
            super.onDestroy();
        }

        private void releaseThread() {
            if (handlerThread != null) {
                try {
                    // Any failure while quitting is swallowed. The fields are nulled only if both
                    // quits succeed.
                    handlerThread.getLooper().quit();
                    handlerThread.quit();
                    handlerThread = null;
                    handler = null;
                } catch (Throwable e) {}
            }
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            if (!notified) {
                notified = true;
                UnityBannerAdapter.this.notifyAdLoaded(this);
            }
        }

        @Override
        @JProtect
        public void onBannerClick(BannerView view) {
            if (mTTAdatperCallback instanceof ITTAdapterBannerAdListener) {
                getBannerListener().onAdClicked();
            }
            Logger.e("TTMediationSDK", TTLogUtil.getTagThirdLevelById(UnityBannerAdapter.this.getAdapterRit(), UnityBannerAdapter.this.getAdSlotId()) + "Unity Ad onUnityBannerClick");
        }

        @Override
        @JProtect
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            if (!notified) {
                notified = true;
                if (bannerErrorInfo != null) {
                    // The error text joins errorCode and errorMessage with " error_msg  = "
                    // between them.
                    UnityBannerAdapter.this.notifyAdFailed(new AdError(bannerErrorInfo.errorCode + " error_msg  = " + bannerErrorInfo.errorMessage));
                } else {
                    UnityBannerAdapter.this.notifyAdFailed(new AdError());
                }
            }
        }

        @Override
        @JProtect
        public void onBannerLeftApplication(BannerView view) {
            if (mTTAdatperCallback instanceof ITTAdapterBannerAdListener) {
                getBannerListener().onAdLeftApplication();
            }
            Logger.e("TTMediationSDK", TTLogUtil.getTagThirdLevelById(UnityBannerAdapter.this.getAdapterRit(), UnityBannerAdapter.this.getAdSlotId()) + "Unity Ad onBannerLeftApplication");
        }
    }

    @Override
    public void handleMsg(Message message) {
        // Only message 1 triggers a retry; any other message just falls through to the budget
        // check below.
        if (message.what == 1) {
            if (bannerAd != null && retryCount.get() > 0) {
                // The retry comes on the unity-banner thread; the banner view is built on the UI
                // thread.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerAd.loadBanner((Activity) context);
                    }
                });
                // The count drops after each post. Starting from 255, the retries span at least
                // 255 × 50 ms, about 12.75 s, before they stop.
                retryCount.decrementAndGet();
            }
        }

        // The check runs on every message, so the thread is released in the same call that spends
        // the last retry.
        if (retryCount.get() <= 0) {
            if (bannerAd != null) {
                bannerAd.releaseThread();
            }
        }
    }
}
