/*
 * Listens to the APK downloader for the ad's download URL and passes each status on to two places:
 * the page, through klevinDownload once onTemplateReady has been called, and the app's
 * AppDownloadListener. init() registers with the downloader and release() unregisters, so the two
 * calls come in pairs. onTemplateReady replays the task's current state, so a page that renders
 * mid-download does not wait for the next change.
 */
package com.tencent.klevin.ads.widget.template;

import android.webkit.WebView;

import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.utils.StringUtils;

/**
 * Tells the app's download listener, and the template page once it has rendered (its function
 * klevinDownload(state, progress)), how the ad's APK download goes.
 */
public class InteractionHelper implements ApkTaskListener {
    private final AdInfo adInfo;
    private final WebView bridge;
    private AppDownloadListener downloadListener;
    /**
     * False until onTemplateReady, so statuses that arrive before the page has rendered reach only
     * the app listener.
     */
    private boolean templateReady;

    public InteractionHelper(AdInfo adInfo, AppDownloadListener downloadListener, WebView bridge) {
        this.adInfo = adInfo;
        this.downloadListener = downloadListener;
        this.bridge = bridge;
    }

    public void init() {
        IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
        if (downloader != null) {
            downloader.addTaskListener(this);
        }
    }

    /** The page has rendered: it hears the download from now on, starting with where it stands. */
    public void onTemplateReady() {
        templateReady = true;
        IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
        ApkTask task = downloader == null || StringUtils.isEmpty(adInfo.getDownloadUrl()) ? null
                : downloader.getTask(StringUtils.hashKey(adInfo.getDownloadUrl()));
        if (task != null) {
            onStatusChanged(task);
        }
    }

    public void setDownloadListener(AppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void release() {
        IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
        if (downloader != null) {
            downloader.removeTaskListener(this);
        }
    }

    @Override
    public void onStatusChanged(ApkTask task) {
        // Tasks for other URLs are ignored; a null download URL on the ad never matches.
        if (!task.url.equals(adInfo.getDownloadUrl())) {
            return;
        }
        if (templateReady) {
            // The window.klevinDownload check turns the call into a no-op on a page that defines
            // no such function; the state goes in quotes as its string form and the progress as a
            // bare number.
            bridge.evaluateJavascript("window.klevinDownload && klevinDownload('" + task.state + "', "
                    + task.progress + ")", null);
        }
        if (downloadListener == null) {
            return;
        }
        switch (task.state) {
            // NONE is reported to the app as the download start; states with no case here reach
            // only the page.
            case NONE:
                downloadListener.onDownloadStart();
                break;
            case PROGRESS:
                downloadListener.onDownloadProgress(task.progress);
                break;
            case PAUSE:
                downloadListener.onDownloadPaused();
                break;
            case FAILED:
                downloadListener.onDownloadFailed();
                break;
            case COMPLETE:
                downloadListener.onDownloadFinished();
                break;
            case INSTALLED:
                downloadListener.onInstalled();
                break;
            default:
                break;
        }
    }
}
