/*
 * Shows a web page in a WebView under a title bar. start launches it with title and URL extras,
 * and onCreate closes at once unless the URL is http(s) with a host, otherwise it configures and
 * loads the WebView. Every instance is kept as a weak reference in a static list, guarded by
 * synchronizing on that list, so finishAll can close every live browser screen. onDestroy tears
 * the WebView down and drops this instance and any cleared references from the list. openExternal
 * sends links that are not web links to other apps through ACTION_VIEW.
 */
package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalrenex.sdk.R;
import com.dalrenex.sdk.internal.widget.BycwTitleView;

import tracker.ActivityRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import browser.BrowserChromeClient;
import browser.BrowserWebViewClient;

public final class SdkBrowserActivity extends Activity {
  /**
   * Weak references let an instance be collected even if it is never removed. Every read and write
   * synchronizes on the list itself.
   */
  public static final ArrayList<WeakReference<SdkBrowserActivity>> activeActivities = new ArrayList<>();
  public WebView webView;

  public static void start(SdkActivity activity, String title, String url) {
    // Nothing is started from a host activity that is already finishing or destroyed.
    if (activity.isFinishing() || activity.isDestroyed()) return;
    activity.startActivity(new Intent(activity, SdkBrowserActivity.class)
        .putExtra("bycw_sdk_browser_title", title)
        .putExtra("bycw_sdk_browser_url", url));
  }

  public static void finishAll() {
    // Live instances are copied out under the lock and finished after it is released, so finish is
    // never called while the lock is held.
    final ArrayList<SdkBrowserActivity> current = new ArrayList<>();
    synchronized (activeActivities) {
      for (WeakReference<SdkBrowserActivity> ref : activeActivities) {
        SdkBrowserActivity item = ref.get();
        if (item != null) current.add(item);
      }
    }
    for (SdkBrowserActivity item : current) {
      if (!item.isFinishing() && !item.isDestroyed()) {
        item.finish();
        // Passing 0, 0 removes the exit animation.
        item.overridePendingTransition(0, 0);
      }
    }
  }

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registration happens before the URL check, so an instance that finishes early for a bad URL
    // still goes through onDestroy, which removes it and also calls onActivityDestroyed to match
    // the call below.
    synchronized (activeActivities) { activeActivities.add(new WeakReference<>(this)); }
    ActivityRegistry.INSTANCE.onActivityCreated();
    String title = getIntent().getStringExtra("bycw_sdk_browser_title");
    String url = getIntent().getStringExtra("bycw_sdk_browser_url");
    if (!isHttpUrl(url)) {
      finish();
      return;
    }

    setContentView(R.layout.bycw_sdk_activity_browser);
    BycwTitleView titleView = findViewById(R.id.bycw_sdk_titleView);
    // A null or empty title becomes "服务中心". The right view is hidden.
    titleView.updateTitle(title == null || title.length() == 0 ? "服务中心" : title, R.color.bycw_sdk_font_33, false);
    // This replaces the title view's own close listener, so the button steps back through WebView
    // history before it closes the screen.
    titleView.getClose().setOnClickListener(v -> onBackPressed());

    webView = findViewById(R.id.bycw_sdk_webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    // 禁止网页访问本地文件与内容提供者。
    webView.getSettings().setAllowFileAccess(false);
    webView.getSettings().setAllowContentAccess(false);
    webView.getSettings().setAllowFileAccessFromFileURLs(false);
    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.setWebChromeClient(new BrowserChromeClient(this, titleView));
    webView.setWebViewClient(new BrowserWebViewClient(this));
    webView.loadUrl(url);
  }

  @Override public final void onBackPressed() {
    // Back goes to the previous page while history remains and closes the activity only at the
    // first page.
    if (webView != null && webView.canGoBack()) webView.goBack();
    else super.onBackPressed();
  }

  @Override public final void onDestroy() {
    if (webView != null) {
      webView.stopLoading();
      // The page is blanked and the view is detached from its parent before destroy, which the
      // WebView expects to be called on a view already removed from the hierarchy.
      webView.loadUrl("about:blank");
      if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
      webView.destroy();
      // Clearing the field makes onBackPressed skip the destroyed view.
      webView = null;
    }
    ActivityRegistry.INSTANCE.onActivityDestroyed();
    synchronized (activeActivities) {
      // Walking backward keeps remove(i) from shifting entries not yet visited. Cleared references
      // are pruned in the same pass.
      for (int i = activeActivities.size() - 1; i >= 0; i--) {
        SdkBrowserActivity current = activeActivities.get(i).get();
        if (current == null || current == this) activeActivities.remove(i);
      }
    }
    super.onDestroy();
  }

  /** 非 http(s) 链接交给外部应用打开；返回 true 表示已处理。 */
  public final boolean openExternal(String url) {
    // Web links return false and are left to the WebView.
    if (isHttpUrl(url)) return false;
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // When no app resolves the intent, a toast is shown instead of starting the activity. Any
      // exception while parsing or starting shows another toast, and the link still counts as
      // handled.
      if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
      else Toast.makeText(this, "未找到可打开该链接的应用", Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
      Toast.makeText(this, "链接打开失败", Toast.LENGTH_SHORT).show();
    }
    return true;
  }

  public static boolean isHttpUrl(String url) {
    if (url == null) return false;
    Uri uri = Uri.parse(url);
    String scheme = uri.getScheme();
    return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) && uri.getHost() != null && uri.getHost().length() > 0;
  }

}
