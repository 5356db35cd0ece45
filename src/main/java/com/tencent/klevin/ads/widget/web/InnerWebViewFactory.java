/*
 * Builds plain web-page controls on demand: each create call wraps a new system WebView, made from
 * the context held since construction, behind IInnerWebView.
 */
package com.tencent.klevin.ads.widget.web;

import android.content.Context;

import com.tencent.klevin.base.webview.inner.IInnerWebView;
import com.tencent.klevin.base.webview.inner.SystemInnerWebView;

/** 建 SDK 页面里打开普通网页的网页控件（系统 WebView）。 */
public class InnerWebViewFactory {
    private final Context context;

    public InnerWebViewFactory(Context context) {
        this.context = context;
    }

    public IInnerWebView create() {
        return new SystemInnerWebView(context);
    }
}
