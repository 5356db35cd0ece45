/*
 * Shows an interstitial ad as a web page. onCreate builds a JavaScript-enabled WebView that
 * exposes this activity to page script, registers a download-task listener, and requests the ad's
 * template with a callback that holds this activity. processContent fills a template with card
 * values, and loadWebContent loads the result and counts the ad as shown. The page's click and
 * close calls move to the UI thread and reuse the interstitial click and close listeners.
 * onDestroy removes the same listener object and destroys the WebView.
 */
package com.tencent.klevin.ads.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.core.report.TemplateFiller;
import com.tencent.klevin.core.template.WebTemplateManager;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.IApkDownloader;


/**
 * 网页插屏：广告的网页模板（取不到时用 assets 的 klevin/interstitial/index.html）填上广告的数据后显示。
 * 页面经 JS 接口 klevin 报告点击（click）与关闭（close）。
 */
public class InterstitialWebAdActivity extends BaseInterstitialAdActivity {
    private WebView webView;
    /**
     * One listener instance is kept in a field so that onDestroy removes exactly the object that
     * onCreate added.
     */
    private final ApkTaskListener downloadListener = new InterstitialWebDownloadListener(this);

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // With no ad info there is nothing to render, so no WebView, listener or template
            // request is created. webView then stays null, and loadWebContent and onDestroy skip
            // it.
            if (adInfo == null) {
                return;
            }
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // Makes the JavascriptInterface methods click and close callable from page script
            // under this name. It only works because JavaScript was enabled on the line before.
            webView.addJavascriptInterface(this, "klevin");
            setContentView(webView);
            IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
            if (downloader != null) {
                downloader.addTaskListener(downloadListener);
            }
            // The template is requested last, after the WebView is the content view, so a result
            // has somewhere to load.
            WebTemplateManager.getInstance().requestTemplate(adInfo, new WebTemplateCallback(this));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    /** 模板里的占位换成广告的图片、图标、标题、描述与按钮文字。 */
    String processContent(String html) {
        AdICardInfo card = adInfo.getICardInfo();
        // An ad without image info passes an empty URL to the filler rather than null.
        String imageUrl = adInfo.getImageInfo() == null ? "" : adInfo.getImageInfo().getUrl();
        return TemplateFiller.fill(html, TemplateFiller.cardValues(card, card.getIconUrl(), imageUrl));
    }

    /** 显示填好的页面（填充没有结果时显示原模板），算作展示。 */
    void loadWebContent(String template, String content) {
        if (webView != null) {
            // The ad's web template URL is the base, so relative links in the page resolve against
            // it. If filling gave null, the unfilled template is shown instead.
            webView.loadDataWithBaseURL(adInfo.getWebTemplateUrl(), content != null ? content : template,
                    "text/html", "utf-8", null);
            // The show is counted when the page is handed to the WebView, not when it has finished
            // loading.
            onAdShow();
        }
    }

    @JavascriptInterface
    public void click() {
        // JavascriptInterface calls arrive on a WebView background thread, so the click is run on
        // the UI thread. A new listener is created for each call.
        runOnUiThread(() -> new InterstitialClickListener(this).onClick(webView));
    }

    @JavascriptInterface
    public void close() {
        runOnUiThread(() -> new InterstitialCloseListener(this).onClick(webView));
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
            if (downloader != null) {
                downloader.removeTaskListener(downloadListener);
            }
            if (webView != null) {
                webView.destroy();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected String getAdTypeName() {
        return "interstitialWebAdActivity";
    }
}
