/*
 * Web end card for the reward video. load creates a JavaScript-enabled WebView in the given
 * container, connects page-load events to the listener, and requests the ad's template.
 * processTemplate fills a template with card values, and loadTemplate loads the filled HTML, or
 * the raw template when filling gave null, with the ad's template URL as base. show, hide and
 * isShowing work on the container's visibility, not the WebView's. destroy removes and releases
 * the WebView.
 */
package com.tencent.klevin.ads.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.core.report.TemplateFiller;
import com.tencent.klevin.core.template.WebTemplateManager;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ThreadUtils;


/**
 * 网页尾卡：广告的网页模板（取不到时用 assets 的 klevin/endcard/index.html）填上卡片的数据后显示在容器里。
 * 页面第一次载完算渲染成功，在那之前载入出错算渲染失败（只报一次）；页面经 JS 接口 klevin 报告点击（click）
 * 与关闭（close）。
 */
public class WebEndCardView implements AdEndCard {
    final Context context;
    private final FrameLayout container;
    private WebView webView;
    private AdInfo adInfo;
    private Listener listener;
    /**
     * Set by the first finished page or load error, so the listener gets at most one render
     * result. Nothing resets it, so later reloads report no result.
     */
    private boolean rendered;

    public WebEndCardView(Activity activity, FrameLayout container, long posId, Sspservice.Position position) {
        this.context = activity;
        this.container = container;
    }

    /** 建好网页并请求模板；建不了 WebView 时为 false。 */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public boolean load(AdInfo adInfo) {
        this.adInfo = adInfo;
        try {
            webView = new WebView(context);
        } catch (RuntimeException e) {
            Logger2.error("KLEVINSDK_rewardAD", "web endcard not created: " + e);
            return false;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "klevin");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The listener check also leaves rendered false, so a listener set later still
                // receives the next page-finished event.
                if (!rendered && listener != null) {
                    rendered = true;
                    listener.onRenderSuccess(WebEndCardView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error that arrives after the page has finished is ignored, because rendered
                // is already true.
                if (!rendered && listener != null) {
                    rendered = true;
                    listener.onRenderFailed(WebEndCardView.this, errorCode, description);
                }
            }
        });
        // The WebView fills the container, so the container's visibility decides whether the card
        // is seen.
        container.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The template is requested only after the WebView is in the container. The callback holds
        // this card.
        WebTemplateManager.getInstance().requestTemplate(adInfo, new EndcardTemplateCallback(this));
        return true;
    }

    /** 模板里的占位换成卡片的图标、标题、描述与按钮文字。 */
    String processTemplate(String template) {
        AdICardInfo card = adInfo.getICardInfo();
        // Passes null where the interstitial passes its image URL.
        return TemplateFiller.fill(template, TemplateFiller.cardValues(card, card.getIconUrl(), null));
    }

    void loadTemplate(String template, String html) {
        // A template that arrives after destroy, or after a WebView that could not be created, is
        // dropped.
        if (webView != null) {
            webView.loadDataWithBaseURL(adInfo.getWebTemplateUrl(), html != null ? html : template, "text/html", "utf-8", null);
        }
    }

    @JavascriptInterface
    public void click() {
        // Calls from JavaScript arrive on a WebView thread. The listener is read on the UI thread
        // when the task runs, so a listener cleared before then drops the click.
        ThreadUtils.runOnUiThread(() -> {
            if (listener != null) {
                listener.onClick();
            }
        });
    }

    @JavascriptInterface
    public void close() {
        ThreadUtils.runOnUiThread(() -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    @Override
    public void show() {
        container.setVisibility(View.VISIBLE);
        // bringToFront places the container above its siblings in the parent.
        container.bringToFront();
    }

    @Override
    public void hide() {
        container.setVisibility(View.GONE);
    }

    @Override
    public void destroy() {
        if (webView != null) {
            container.removeView(webView);
            webView.destroy();
            // Setting the field to null makes later loadTemplate and destroy calls do nothing.
            webView = null;
        }
    }

    @Override
    public boolean isShowing() {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not showing.
        return container.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
