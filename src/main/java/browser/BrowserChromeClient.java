/*
 * Copies the page title reported by the WebView into the browser's title bar.
 */
package browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalrenex.sdk.internal.ui.SdkBrowserActivity;
import com.dalrenex.sdk.internal.widget.BycwTitleView;

/** 内置浏览器：网页标题显示在标题栏。 */
public class BrowserChromeClient extends WebChromeClient {
    private final SdkBrowserActivity activity;
    private final BycwTitleView titleView;

    public BrowserChromeClient(SdkBrowserActivity activity, BycwTitleView titleView) {
        this.activity = activity;
        this.titleView = titleView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Skips titles while the activity is finishing, empty titles, and titles starting with
        // http, such as a URL shown in place of a real title.
        if (!activity.isFinishing() && title != null && title.length() > 0 && !title.startsWith("http")) {
            titleView.getTitle().setText(title);
        }
    }
}
