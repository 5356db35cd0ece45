/*
 * Hands every link the WebView is about to load to one of two owners, chosen by the constructor
 * used.
 */
package browser;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrenex.sdk.internal.ui.SdkActivity;
import com.dalrenex.sdk.internal.ui.SdkBrowserActivity;

/** 内置浏览器：http(s) 留在页面内，其他链接交给外部应用。 */
public class BrowserWebViewClient extends WebViewClient {
    /**
     * Exactly one of browser and activity is set; the other stays null.
     */
    private final SdkBrowserActivity browser;
    private final SdkActivity activity;

    public BrowserWebViewClient(SdkBrowserActivity browser) {
        this.browser = browser;
        this.activity = null;
    }

    public BrowserWebViewClient(SdkActivity activity) {
        this.browser = null;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // The owner's return value is passed on: true stops the WebView from loading the URL
        // itself, and false lets it load in place.
        return browser != null ? browser.openExternal(url) : activity.openUrl(url);
    }
}
