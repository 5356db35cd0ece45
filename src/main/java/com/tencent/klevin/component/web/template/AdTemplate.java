/*
 * Wraps the WebView that shows a template page, so SDK code can reach the page's functions through
 * getBridge. The reference is fixed at construction.
 */
package com.tencent.klevin.component.web.template;

import android.webkit.WebView;

/**
 * A web template being shown. The page calls the SDK through the JS object "klevin"; the SDK calls
 * the page's functions through the bridge, the WebView the page is in.
 */
public class AdTemplate {
    private final WebView bridge;

    public AdTemplate(WebView bridge) {
        this.bridge = bridge;
    }

    public WebView getBridge() {
        return bridge;
    }
}
