/*
 * Adapts one android.webkit.WebView to IInnerWebView, with each method forwarding straight to it.
 * The WebView is created in the constructor and lives until destroySafely. Calls made after that
 * reach a destroyed view.
 */
package com.tencent.klevin.base.webview.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 系统 WebView 的 IInnerWebView：页面里的链接也在这里打开。 */
public class SystemInnerWebView implements IInnerWebView {
    private final WebView webView;

    public SystemInnerWebView(Context context) {
        webView = new WebView(context);
        // Without a client, the system hands clicked links to another app. The default client
        // keeps them in this view.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        webView.setInitialScale(scaleInPercent);
    }

    @Override
    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    @Override
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void destroySafely() {
        // Detaching first means the destroyed view is no longer inside a layout. If the view has
        // no parent, or its parent is not a ViewGroup, this step is skipped.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
