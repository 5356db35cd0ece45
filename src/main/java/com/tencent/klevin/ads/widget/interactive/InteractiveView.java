/*
 * Hosts a playable ad page in a WebView with JavaScript enabled and an InteractiveBridge exposed
 * as "klevin". Events from the page go through the bridge to the listener given by setListener,
 * while lifecycle and sound events go to the page through send(). Callers load the page with
 * loadUrl after construction and call destroy last.
 */
package com.tencent.klevin.ads.widget.interactive;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.klevin.ads.bean.AdInfo;

/**
 * 试玩广告的网页：载入解压出的 index.html，地址带上 autoMute（1 静音开始）与 orientation（vertical 或
 * horizontal）参数；页面经 JS 对象 klevin（InteractiveBridge）报告事件。暂停、继续、停止、静音与取消静音经
 * window.klevinEvent(name) 告诉页面（页面没有定义它时不做什么），页面静音后调用 klevin.muted() 等回报。
 */
public class InteractiveView {
    private final WebView webView;
    private final InteractiveBridge bridge;
    private final String autoMute;
    private final String orientation;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public InteractiveView(Activity activity, AdInfo adInfo, String autoMute, String orientation) {
        this.autoMute = autoMute;
        this.orientation = orientation;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps pages the ad navigates to inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        bridge = new InteractiveBridge(activity, adInfo);
        webView.addJavascriptInterface(bridge, "klevin");
    }

    public void setListener(InteractiveBridge.Listener listener) {
        bridge.listener = listener;
    }

    public View getView() {
        return webView;
    }

    public void loadUrl(String url) {
        // Both parameters are appended to any query the URL already has; e.g. index.html with "1"
        // and "vertical" becomes index.html?autoMute=1&orientation=vertical.
        webView.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("autoMute", autoMute)
                .appendQueryParameter("orientation", orientation).build().toString());
    }

    private void send(String event) {
        // The event name goes between single quotes without escaping, which holds for the fixed
        // names this class passes.
        webView.evaluateJavascript("window.klevinEvent && klevinEvent('" + event + "')", null);
    }

    public void pause() {
        // The page is told before onPause suspends its scripts; resume() uses the opposite order
        // so that scripts are running again when the page hears it.
        send("pause");
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
        send("resume");
    }

    public void stop() {
        send("stop");
        webView.stopLoading();
    }

    public void mute() {
        send("mute");
    }

    public void unmute() {
        send("unmute");
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void destroy() {
        webView.destroy();
    }
}
