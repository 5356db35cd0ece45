/*
 * Routes each navigation from the payment web view: http and https URLs load in place, and every
 * other scheme leaves the web view.
 */
package support;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalrenex.sdk.internal.ui.SdkActivity;

/** 支付页面：http(s) 留在页面内，微信、支付宝与 intent 链接确认后交给外部应用。 */
public class PayWebViewClient extends WebViewClient {
    private final SdkActivity activity;

    public PayWebViewClient(SdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (SdkActivity.isHttpUrl(url)) {
            // Returning false lets the web view load http and https URLs itself.
            return false;
        }
        if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("alipay://")
                || url.startsWith("intent://")) {
            // Payment-app and intent schemes first need the user's confirmation through the
            // activity; any other scheme is opened externally without asking.
            activity.confirmSchemeLaunch(url);
        } else {
            activity.openExternalUrl(url);
        }
        // Returning true stops the web view from trying to load the non-http URL itself.
        return true;
    }
}
