/*
 * WebView client for announcement bodies: when a page finishes loading, it asks the activity to
 * size the view to its content, and it routes link taps away from the WebView itself.
 */
package ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrenex.sdk.internal.ui.SdkActivity;
import com.dalrenex.sdk.internal.ui.SdkBrowserActivity;

/** 公告正文：加载完成后按内容调整高度，点击链接在内置浏览器或外部应用中打开。 */
public class SdkWebViewClient extends WebViewClient {
    private final SdkActivity activity;

    public SdkWebViewClient(SdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.requestContentHeight(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Links that pass isHttpUrl open in the in-app browser under the title 详情 and return true,
        // so the WebView stays put. Any other URL goes to activity.openUrl, whose answer decides
        // whether loading is skipped.
        if (SdkActivity.isHttpUrl(url)) {
            SdkBrowserActivity.start(activity, "详情", url);
            return true;
        }
        return activity.openUrl(url);
    }
}
