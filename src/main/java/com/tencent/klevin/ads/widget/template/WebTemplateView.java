/*
 * Renders an express ad template in a WebView. startRender loads the HTML at the base URL and arms
 * a timeout; the page's renderSuccess call, moved to the UI thread, either completes the render or
 * is ignored if the timeout has already fired. A completed render records its cost time, gives the
 * host listener the page size after dp2px, and tells the web event listener; clicks and closes
 * from the page reach that listener only after this. If the WebView can't be created the object
 * keeps none and isCreated() returns false, and destroy() cancels the timeout and removes and
 * releases both views.
 */
package com.tencent.klevin.ads.widget.template;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.express.ExpressVideoHost;
import com.tencent.klevin.ads.widget.express.ExpressVideoPlayer;
import com.tencent.klevin.ads.widget.timeout.TimeoutCallback;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.component.web.template.AdTemplate;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.utils.DensityUtils;
import com.tencent.klevin.utils.ThreadUtils;

/**
 * Shows an express ad's template page in a WebView added to the ad's container, and for a video ad
 * the ad's player above the page's top (16:9, where the page shows the cover). The page calls the
 * JS object "klevin": renderSuccess(width, height) once it has rendered (its size in CSS pixels),
 * click() for the ad click and close() for its close button. A page that has not rendered when the
 * render timeout is up is reported to the timeout callback, and a later report from it is ignored.
 */
public class WebTemplateView implements ExpressVideoHost {
    private final FrameLayout container;
    private final AdInfo adInfo;
    private WebView webView;
    private ExpressVideoPlayer videoPlayer;
    private AdTemplate templateInfo;
    private String baseUrl;
    private String html;
    private String sourceTag = "";
    private long renderTimeout;
    private long renderStart;
    /**
     * Together with rendered, this makes each startRender one-shot: whichever of success or
     * timeout comes first wins, and the other is ignored.
     */
    private boolean rendered;
    private boolean renderFailed;
    private TimeoutCallback timeoutCallback;
    private WebEventListener webEventListener;
    private ExpressHostListener hostListener;
    /**
     * A single Runnable instance, so ThreadUtils.remove can cancel the pending timeout by
     * identity.
     */
    private final Runnable timeoutTask = this::onRenderTimeout;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebTemplateView(Context context, FrameLayout container, AdInfo adInfo, AdSize adSize, String baseUrl) {
        this.container = container;
        this.adInfo = adInfo;
        this.baseUrl = baseUrl;
        try {
            webView = new WebView(context);
        } catch (Throwable e) {
            // A device without a working WebView package: isCreated() tells the ad.
            Logger2.error("KLEVINSDK_webTemplate", "cannot create WebView: " + e);
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "klevin");
        templateInfo = new AdTemplate(webView);
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (adInfo.getVideoInfo() != null) {
            videoPlayer = new ExpressVideoPlayer(context, adInfo);
            // It is added after the WebView, so the FrameLayout draws the player over the top of
            // the page.
            container.addView(videoPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // setAdSize can read layout params here, because addView above gave the WebView its own.
        setAdSize(adSize);
    }

    public boolean isCreated() {
        return webView != null;
    }

    public WebView getWebView() {
        return webView;
    }

    /** A template fits the ad, so its page shows no scroll bars. */
    public void setTemplateMode(boolean templateMode) {
        webView.setVerticalScrollBarEnabled(!templateMode);
        webView.setHorizontalScrollBarEnabled(!templateMode);
    }

    /** Names the ad format in the log. */
    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public AdTemplate getTemplateInfo() {
        return templateInfo;
    }

    @Override
    public void setRenderTimeout(long timeoutMs) {
        renderTimeout = timeoutMs;
    }

    @Override
    public void setTimeoutCallback(TimeoutCallback callback) {
        timeoutCallback = callback;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void setTemplateHtml(String html) {
        this.html = html;
    }

    @Override
    public void startRender() {
        // Both flags are reset so that a repeated startRender can succeed or time out again.
        rendered = false;
        renderFailed = false;
        renderStart = SystemClock.elapsedRealtime();
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        // Removing first keeps at most one timeout pending; e.g. with renderTimeout 3000, a
        // restart 1000 ms after the first start moves the deadline to 4000 ms after that first
        // start.
        ThreadUtils.remove(timeoutTask);
        ThreadUtils.postDelayed(timeoutTask, renderTimeout);
    }

    private void onRenderTimeout() {
        // Without a timeout callback, renderFailed stays false, so a late renderSuccess is still
        // accepted.
        if (rendered || webView == null || timeoutCallback == null) {
            return;
        }
        renderFailed = true;
        Logger2.error("KLEVINSDK_webTemplate", sourceTag + " template not rendered in " + renderTimeout + " ms");
        ExpressErrorCode error = ExpressErrorCode.AD_WEB_RENDER_TIMEOUT;
        // costTime is measured when the task runs; e.g. start 10000, delay 3000 and run at 13005
        // give 3005.
        timeoutCallback.onTimeout(renderStart, renderTimeout, SystemClock.elapsedRealtime() - renderStart,
                error.code, error.message);
    }

    @JavascriptInterface
    public void renderSuccess(final int width, final int height) {
        // JavaScript interface calls arrive on a WebView thread, so renderSuccess, click and close
        // all move to the UI thread before they touch state or views.
        ThreadUtils.runOnUiThread(() -> onRendered(width, height));
    }

    @JavascriptInterface
    public void click() {
        ThreadUtils.runOnUiThread(() -> onAction(0));
    }

    @JavascriptInterface
    public void close() {
        ThreadUtils.runOnUiThread(() -> onAction(1));
    }

    private void onRendered(int width, int height) {
        // A null webView means destroy() has run, so reports that arrive afterwards do nothing.
        if (rendered || renderFailed || webView == null) {
            return;
        }
        rendered = true;
        ThreadUtils.remove(timeoutTask);
        adInfo.getAdStat().getWebStat().setCostTime(SystemClock.elapsedRealtime() - renderStart);
        if (hostListener != null) {
            // The width and height the page reports are converted with dp2px before the host gets
            // them.
            hostListener.onLayoutChanged(DensityUtils.dp2px(container.getContext(), width),
                    DensityUtils.dp2px(container.getContext(), height));
        }
        if (webEventListener != null) {
            webEventListener.onWebRenderSuccess();
        }
    }

    /**
     * actionId 0 is a click and 1 a close; both are dropped until the page has rendered.
     */
    private void onAction(int actionId) {
        if (rendered && webEventListener != null) {
            webEventListener.onAction(actionId);
        }
    }

    @Override
    public void destroy() {
        // Removed first, so the timeout cannot fire for a destroyed view.
        ThreadUtils.remove(timeoutTask);
        if (webView != null) {
            container.removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (videoPlayer != null) {
            container.removeView(videoPlayer);
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /** The page's width (and height, when given) in dp; without a height the page's own is kept. */
    @Override
    public void setAdSize(AdSize adSize) {
        if (adSize == null || webView == null) {
            return;
        }
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.width = DensityUtils.dp2px(container.getContext(), adSize.getWidth());
        // A height of 0 or less keeps WRAP_CONTENT; e.g. 320 by 0 sets only the width, to
        // dp2px(320).
        params.height = adSize.getHeight() > 0 ? DensityUtils.dp2px(container.getContext(), adSize.getHeight())
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(params);
    }

    @Override
    public void setWebEventListener(WebEventListener listener) {
        webEventListener = listener;
    }

    @Override
    public void setHostListener(ExpressHostListener listener) {
        hostListener = listener;
    }

    @Override
    public ExpressVideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /** No detail page is shown for a click on the video: the click plays it. */
    @Override
    public boolean shouldShowDetail() {
        return false;
    }
}
