/*
 * Tries the three routes strictly in order and stops at the first that applies. A deeplink counts
 * only when some activity resolves it, so an unresolvable deeplink falls through to the landing
 * page. With no download URL or no registered downloader, the click ends in onOtherAction.
 */
package com.tencent.klevin.core.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.utils.StringUtils;

/**
 * 广告点击的动作：广告有 deeplink 且有应用响应时打开它；否则有 http(s) 落地页时打开落地页；否则有下载地址时
 * 经下载服务下载 APK。listener 得知走了哪一条路。
 */
public final class AdClickHandler {
    /** 点击走了哪一条路，在调用的线程上回调。 */
    public interface ActionListener {
        void onOtherAction();

        void onOpenLandingPage();

        void onOpenDeeplink();

        void onStartDownload();
    }

    /** APK 下载的进展。 */
    public interface DownloadCallback {
        void onDownloadStart();

        void onDownloadPause();

        void onDownloadComplete();

        void onInstallComplete();
    }

    private AdClickHandler() {
    }

    /** context 为 null 时用 SDK 的 context。 */
    public static void handleClick(AdInfo adInfo, Context context, ActionListener listener) {
        Context ctx = context != null ? context : SdkEnvironment.getInstance().getContext();
        if (StringUtils.isNotEmpty(adInfo.getDeeplink())) {
            // NEW_TASK is needed because ctx may be the application context, which cannot start an
            // activity without that flag.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getDeeplink())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ctx.getPackageManager().resolveActivity(intent, 0) != null) {
                ctx.startActivity(intent);
                listener.onOpenDeeplink();
                return;
            }
        }
        String landingUrl = adInfo.getLandingUrl();
        if (landingUrl.startsWith("http://") || landingUrl.startsWith("https://")) {
            ctx.startActivity(new Intent(ctx, LandingPageActivity.class).putExtra(LandingPageActivity.EXTRA_URL, landingUrl)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            listener.onOpenLandingPage();
            return;
        }
        // The downloader is looked up on every click, so one registered after startup is still
        // found. The result is null when nothing is registered.
        IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
        if (StringUtils.isNotEmpty(adInfo.getDownloadUrl()) && downloader != null) {
            downloader.downloadApk(new DownloadTask.DownloadTaskBuilder(adInfo.getDownloadUrl())
                    .setPackageName(adInfo.getPackageName()).setAppName(adInfo.getAppName())
                    .setAd(adInfo.getRequestId(), adInfo.toAdData()).build());
            listener.onStartDownload();
            return;
        }
        listener.onOtherAction();
    }
}
