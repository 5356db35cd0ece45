/*
 * Lets callers load pages, step back through history and tear the control down without depending
 * on the concrete WebView. getWebView supplies the view to place in a layout.
 */
package com.tencent.klevin.base.webview.inner;

import android.view.View;
import android.webkit.WebSettings;

/** SDK 页面里打开普通网页（隐私政策、权限说明）的网页控件。 */
public interface IInnerWebView {
    void setInitialScale(int scaleInPercent);

    WebSettings getWebSettings();

    View getWebView();

    void loadUrl(String url);

    boolean canGoBack();

    void goBack();

    /** 从父布局取下后销毁。 */
    void destroySafely();
}
