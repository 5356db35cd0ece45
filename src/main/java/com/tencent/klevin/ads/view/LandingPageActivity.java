/*
 * Opens the URL from the intent's url extra in a JavaScript-enabled WebView inside the app. The
 * back key steps back through the page history before it leaves the activity. ACTION_CLOSE is
 * broadcast locally on destroy so that others learn the page is gone.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.utils.LocalBroadcastHelper;

/** 广告的落地页：在应用内的 WebView 里打开；关闭时发出本地广播 ACTION_CLOSE。 */
public class LandingPageActivity extends Activity {
    public static final String ACTION_CLOSE = "com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE";
    public static final String EXTRA_URL = "url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // 页面里的跳转留在这个 WebView 里。
            webView.setWebViewClient(new WebViewClient());
            setContentView(webView);
            webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
            // A page that cannot be set up closes at once. onDestroy still runs, so ACTION_CLOSE
            // is sent even after a failed onCreate.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page first. The activity closes only when the WebView has
        // no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSE));
        if (webView != null) {
            webView.destroy();
        }
    }
}
