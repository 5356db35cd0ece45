/*
 * Chrome client for the payment web view. When the page's script closes its own window, it becomes
 * a payment cancel for the order given at construction.
 */
package support;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.internal.ui.SdkActivity;

/** 支付页面：页面自行关闭窗口时按取消支付处理。 */
public class PayChromeClient extends WebChromeClient {
    private final SdkActivity activity;
    private final PayResult order;

    public PayChromeClient(SdkActivity activity, PayResult order) {
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // The call goes straight to the activity, with no thread hop like the one in the
        // JavaScript bridge.
        activity.onPayCancelled(order);
    }
}
