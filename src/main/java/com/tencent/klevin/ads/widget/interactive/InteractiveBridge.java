/*
 * Passes the playable ad page's JavaScript calls to a Java listener. Each @JavascriptInterface
 * method wraps its event in post(), which moves the event to the UI thread and drops it when no
 * listener is set at that moment. click() also runs the ad's click action through AdClickHandler,
 * and passes the bridge itself as the action listener, whose callbacks do nothing. InteractiveView
 * creates the bridge, registers it as "klevin" and assigns listener.
 */
package com.tencent.klevin.ads.widget.interactive;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.action.AdClickHandler;
import com.tencent.klevin.utils.ThreadUtils;

/**
 * 试玩页面里的 JS 对象 klevin：页面调用 show()、click()、rewardReached()、loadFinished()、muted()、unmuted()、
 * sceneChanged(page) 报告展示、点击（执行广告的点击动作，通常是下载游戏）、达到奖励条件、载入完成、静音与取消静音、
 * 场景切换（prePage、resultPage）。listener 在主线程收到。
 */
public class InteractiveBridge implements AdClickHandler.ActionListener {
    /** 页面报告的事件。 */
    public interface Listener {
        void onInteractiveShow();

        void onInteractiveClick();

        void onRewardReached();

        void onLoadFinished();

        void onMuted();

        void onUnmuted();

        void onSceneChanged(String page);
    }

    private final Context context;
    private final AdInfo adInfo;
    /**
     * Package-private so InteractiveView.setListener can assign it; it is read on the UI thread
     * when each posted event runs.
     */
    Listener listener;

    InteractiveBridge(Context context, AdInfo adInfo) {
        this.context = context;
        this.adInfo = adInfo;
    }

    private void post(Runnable event) {
        ThreadUtils.runOnUiThread(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }

    @JavascriptInterface
    public void show() {
        post(() -> listener.onInteractiveShow());
    }

    @JavascriptInterface
    public void click() {
        post(() -> {
            // This runs inside the posted block, so with no listener the ad's click action is
            // skipped as well, not only the callback.
            AdClickHandler.handleClick(adInfo, context, this);
            listener.onInteractiveClick();
        });
    }

    @JavascriptInterface
    public void rewardReached() {
        post(() -> listener.onRewardReached());
    }

    @JavascriptInterface
    public void loadFinished() {
        post(() -> listener.onLoadFinished());
    }

    @JavascriptInterface
    public void muted() {
        post(() -> listener.onMuted());
    }

    @JavascriptInterface
    public void unmuted() {
        post(() -> listener.onUnmuted());
    }

    @JavascriptInterface
    public void sceneChanged(String page) {
        post(() -> listener.onSceneChanged(page));
    }

    /** 点击走了哪一条路由页面的点击监测（download）报出，这里不用。 */
    @Override
    public void onOtherAction() {
    }

    @Override
    public void onOpenLandingPage() {
    }

    @Override
    public void onOpenDeeplink() {
    }

    @Override
    public void onStartDownload() {
    }
}
