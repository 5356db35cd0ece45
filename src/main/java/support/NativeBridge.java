/*
 * Object exposed to the payment web page. Its close method lets the page cancel payment for the
 * order fixed at construction.
 */
package support;

import android.webkit.JavascriptInterface;

import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.internal.ui.SdkActivity;

/** 支付页面的 JS 接口（BycwNative）：页面可关闭支付，结果仍以后台查询为准。 */
public class NativeBridge {
    private final SdkActivity activity;
    private final PayResult order;

    public NativeBridge(SdkActivity activity, PayResult order) {
        this.activity = activity;
        this.order = order;
    }

    @JavascriptInterface
    public void close() {
        // JavaScript interface calls arrive on a background thread, so the cancel is posted to the
        // UI thread.
        activity.runOnUiThread(() -> activity.onPayCancelled(order));
    }
}
