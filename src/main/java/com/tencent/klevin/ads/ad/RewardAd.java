/*
 * Wraps one loaded reward ad. load asks AdLoader for ads and keeps the first. For the two playable
 * templates it unzips the cached creative in a TaskExecutor task, then reports success on the main
 * thread through ThreadUtils.post. The instance keeps the request and AdInfo. show hands the
 * listener to RewardAdListenerHolder and starts the chosen activity with the ad and the request's
 * reward settings as Intent extras, so setListener must be called before show for that listener to
 * be used.
 */
package com.tencent.klevin.ads.ad;

import android.app.Activity;
import android.content.Intent;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InteractiveActivity;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.core.ad.AdLoader;
import com.tencent.klevin.core.reward.RewardAdListenerHolder;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.TaskExecutor;
import com.tencent.klevin.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 激励广告：load 取回一条广告并缓存好素材（视频；试玩广告 301/302 是 zip，解压到 SDK 的试玩目录下与文件同名
 * 去掉扩展名的目录）；show 打开激励视频页（102 竖屏，其余横屏），试玩广告打开试玩页。
 */
public class RewardAd {
    /** 加载结果，在主线程回调一次。 */
    public interface RewardAdLoadListener {
        void onAdLoaded(RewardAd ad);

        void onAdLoadError(int code, String message);
    }

    /** 激励广告的展示与交互，在主线程回调。 */
    public interface RewardAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdSkip();

        void onAdError(int code, String message);

        void onAdDetailClosed(int type);

        void onReward();

        void onVideoComplete();
    }

    private final RewardAdRequest request;
    private final AdInfo adInfo;
    /**
     * Not sent in the Intent. show passes the current reference to RewardAdListenerHolder, so a
     * setListener call after show does not reach the holder.
     */
    private RewardAdListener listener;

    private RewardAd(RewardAdRequest request, AdInfo adInfo) {
        this.request = request;
        this.adInfo = adInfo;
    }

    public static void load(final RewardAdRequest request, final RewardAdLoadListener listener) {
        AdLoader.load(request, new AdLoader.LoadCallback() {
            @Override
            public void onLoaded(List<AdInfo> ads) {
                // Only the first ad of the response is used, and any others are ignored.
                final AdInfo ad = ads.get(0);
                if (!isInteractive(ad)) {
                    listener.onAdLoaded(new RewardAd(request, ad));
                    return;
                }
                TaskExecutor.getInstance().execute(() -> {
                    File zip = new File(ad.getCreativeLocalFile());
                    // The directory name is the zip's file name without its last extension. For
                    // example, ab12.zip gives ab12 and a.b.zip gives a.b, while a name with no dot
                    // is used whole.
                    String name = zip.getName().lastIndexOf('.') < 0 ? zip.getName()
                            : zip.getName().substring(0, zip.getName().lastIndexOf('.'));
                    try {
                        FileUtils.unzip(zip, new File(SdkEnvironment.getInstance().getInteractiveDir(), name));
                        ThreadUtils.post(() -> listener.onAdLoaded(new RewardAd(request, ad)));
                    } catch (IOException e) {
                        // A failed unzip is reported as a parse failure of the ad data and posted
                        // to the main thread, the same way as the success path.
                        ExpressErrorCode error = ExpressErrorCode.AD_REQUEST_PARSEDATA_FAIL;
                        ThreadUtils.post(() -> listener.onAdLoadError(error.code, error.message));
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                listener.onAdLoadError(code, message);
            }
        });
    }

    private static boolean isInteractive(AdInfo ad) {
        // Compares the template read from the ad JSON. A missing template reads as 0 and so is
        // treated as a plain video ad.
        return ad.getTemplate() == 301 || ad.getTemplate() == 302;
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        RewardAdListenerHolder.setListener(listener);
        // AdInfo is Parcelable, so the activity receives a copy rebuilt by AdInfo.CREATOR that
        // includes the cached creative path.
        Intent intent = new Intent(activity, isInteractive(adInfo) ? InteractiveActivity.class : RewardAdActivity.class);
        intent.putExtra("adInfo", adInfo);
        intent.putExtra("adRewardTrigger", request.getRewardTrigger());
        intent.putExtra("adRewardDuration", request.getRewardTime());
        intent.putExtra("autoMute", request.isAutoMute());
        activity.startActivity(intent);
    }
}
