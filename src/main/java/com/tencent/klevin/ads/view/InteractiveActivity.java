/*
 * Hosts a full-screen playable reward ad. onCreate reads the shared reward listener and the intent
 * extras, finds the unpacked creative's index.html and loads it into an InteractiveView, in
 * portrait for template 302 and landscape otherwise. The view reports back through the
 * InteractiveBridge.Listener callbacks (show, click, reward reached, scene change, mute), and this
 * class turns them into tracking events and reports, and posts runnables to mainHandler. A second
 * container swaps in a web view for the privacy policy and permission pages; the view is built on
 * first use. While that page or the exit dialog is up, onPause and onResume leave the playable
 * alone. onDestroy clears the listener holder, destroys both views and removes the download and
 * close listeners registered earlier.
 */
package com.tencent.klevin.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.widget.CloseDialog;
import com.tencent.klevin.ads.widget.interactive.InteractiveBridge;
import com.tencent.klevin.ads.widget.interactive.InteractiveView;
import com.tencent.klevin.ads.widget.web.InnerWebViewFactory;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.base.webview.inner.IInnerWebView;
import com.tencent.klevin.core.report.Reporter;
import com.tencent.klevin.core.reward.RewardAdListenerHolder;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.DensityUtils;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.TaskExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InteractiveActivity extends BaseActivity implements RewardAd.RewardAdListener, InteractiveBridge.Listener {
    /**
     * Defaults to 302 and is overwritten from adInfo in initData. 302 gives the portrait layout
     * and any other value gives landscape; 301 also hides the compliance bar on "prePage" in
     * onSceneChanged.
     */
    private long template = 302;
    private FrameLayout interactiveContainer;
    private FrameLayout privacyContainer;
    private RelativeLayout complianceLayout;
    private RelativeLayout exitMuteLayout;
    private ImageView closeButton;
    private ImageView soundButton;
    private BroadcastReceiver closeReceiver;
    RewardAd.RewardAdListener rewardListener;
    private IInnerWebView webView;
    /**
     * Set by onReward; onRewardReached checks it so repeated reach events do not send the reward
     * again.
     */
    boolean rewarded;
    InteractiveView interactiveView;
    /**
     * Defaults to 5 and is replaced by the "adRewardTrigger" extra; it is sent as
     * {AD_REWARD_TRIGGER} with the impression tracking.
     */
    protected int rewardTrigger = 5;

    TextView closeTipView;
    boolean isClosing;
    private CloseDialog exitDialog;
    /**
     * Holds "1" for muted or "0" for sound on, the string form passed to InteractiveView; onMuted
     * and onUnmuted keep it in step with the sound icon.
     */
    String autoMute = "0";

    /**
     * The creative file name without its last extension, e.g. "game.zip" becomes "game"; names the
     * folder under the interactive root where index.html is looked for.
     */
    String creativeDirName;
    private LinearLayout waitingLayout;
    /**
     * The last scene name reported by onSceneChanged, sent as {SCENE_ID} on skip; it stays null
     * until a scene is reported.
     */
    private String currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData must run before initViews, because initViews branches on
        // template, autoMute and creativeDirName, which initData sets.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.klevin_reward_activity_ad_interactive);
            rewardListener = RewardAdListenerHolder.getListener();
            initData();
            initViews();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected boolean usesImmersiveMode() {
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initData() {
        // Falls back to 5 when the extra is absent.
        rewardTrigger = getIntent().getIntExtra("adRewardTrigger", 5);
        // Template and the download listener are taken only when adInfo is present; otherwise
        // template keeps its default 302.
        if (adInfo != null) {
            template = adInfo.getTemplate();
            // 注册下载监听器
            IApkDownloader service = ModuleRouter.getInstance().getService(IApkDownloader.class);
            if (service != null) {
                service.addTaskListener(downloadListener);
            }
        }
        // Maps the boolean extra to the "1"/"0" string used everywhere else.
        autoMute = getIntent().getBooleanExtra("autoMute", false) ? "1" : "0";
        // stripExtension cuts at the last dot, so "/data/x/game.zip" yields "game".
        creativeDirName = stripExtension(new File(adInfo.getCreativeLocalFile()).getName());
    }

    private void initViews() {
        closeButton = findViewById(R.id.klevin_ad_iv_close);
        soundButton = findViewById(R.id.klevin_iv_sound);
        closeTipView = findViewById(R.id.tv_close_tip);
        complianceLayout = findViewById(R.id.rl_compliance);
        exitMuteLayout = findViewById(R.id.rl_exit_mute);
        privacyContainer = findViewById(R.id.fl_privacy_permission_container);
        // The icon's initial state mirrors the starting mute flag.
        if ("1".equals(autoMute)) {
            soundButton.setImageResource(R.mipmap.klevin_mute_on);
        } else {
            soundButton.setImageResource(R.mipmap.klevin_mute_off);
        }
        soundButton.setOnClickListener(new InteractiveSoundClickListener(this));
        closeButton.setOnClickListener(new InteractiveCloseClickListener(this));
        waitingLayout = findViewById(R.id.ll_waiting);

        // Portrait (302) shows the compliance bar with taller top padding; landscape uses wide
        // 54dp and 52dp side paddings instead.
        if (template == 302) {
            // 竖版样式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            complianceLayout.setVisibility(View.VISIBLE);
            complianceLayout.setPadding(DensityUtils.dp2px(this, 24),
                    DensityUtils.dp2px(this, 30), DensityUtils.dp2px(this, 30),
                    DensityUtils.dp2px(this, 20));
            exitMuteLayout.setPadding(DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 12),
                    DensityUtils.dp2px(this, 22), DensityUtils.dp2px(this, 0));
        } else {
            // 横版样式
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            complianceLayout.setPadding(DensityUtils.dp2px(this, 54),
                    DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 54),
                    DensityUtils.dp2px(this, 8));
            exitMuteLayout.setPadding(DensityUtils.dp2px(this, 52), DensityUtils.dp2px(this, 10),
                    DensityUtils.dp2px(this, 52), DensityUtils.dp2px(this, 0));
        }
        TextView appName = findViewById(R.id.tv_app_name);
        appName.setText(adInfo.getAppName());
        TextView appVersionDesc = findViewById(R.id.tv_app_version_desc);
        appVersionDesc.setText(adInfo.getAppVersion());
        TextView developerName = findViewById(R.id.tv_app_developer);
        developerName.setText(adInfo.getDeveloper());

        findViewById(R.id.tv_permission_desc).setOnClickListener(new InteractivePermissionClickListener(this));
        findViewById(R.id.tv_privacy_policy).setOnClickListener(new InteractivePrivacyClickListener(this));

        LinearLayout appNameLayout = findViewById(R.id.ll_app_name);
        TextView appNameTitle = findViewById(R.id.tv_app_name_title);
        TextView split = findViewById(R.id.tv_split);
        TextView appVersionTitle = findViewById(R.id.tv_app_version_title);
        LinearLayout appDescLayout = findViewById(R.id.ll_app_desc);
        TextView appVersionDescSpare = findViewById(R.id.tv_app_version_desc_spare);
        // A global layout listener fires after layout passes, when the app-info text views have
        // measured sizes to work from.
        appNameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new AppInfoLayoutListener(this, appNameTitle, appName, split, appVersionTitle, appVersionDesc, appNameLayout, appDescLayout, appVersionDescSpare)
        );

        interactiveContainer = findViewById(R.id.fl_interactive_container);
        interactiveView = new InteractiveView(this,
                adInfo, autoMute, template == 302 ? "vertical" : "horizontal");
        interactiveView.setListener(this);
        interactiveContainer.addView(interactiveView.getView(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // getIndexUrl returns "" when no index.html is found, in which case nothing is loaded and
        // only a warning is logged.
        String targetUrl = getIndexUrl(this, creativeDirName);
        if (!TextUtils.isEmpty(targetUrl)) {
            interactiveView.loadUrl(targetUrl);
        } else {
            Logger2.warn("KLEVINSDK_interactive", "uri is empty");
        }
    }

    /**
     * Idempotent: the receiver is created and registered once, on the first interactive click, for
     * the landing page's close action.
     */
    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            return;
        }
        closeReceiver = new InteractiveAdReceiver(this);
        LocalBroadcastHelper.getInstance(this).registerReceiver(closeReceiver,
                new IntentFilter("com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE"));
    }

    /**
     * A no-op when no click ever registered the receiver.
     */
    private void unregisterCloseReceiver() {
        if (closeReceiver == null) {
            return;
        }
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(closeReceiver);
    }

    /**
     * Posts the show notification to the main thread, then sends impression tracking (event 1)
     * with the reward trigger, reports show_success and starts the impression tracker. A tracking
     * failure is only logged, so the show notification has already gone out.
     */
    @Override
    public void onAdShow() {
        Logger2.info("KLEVINSDK_interactive", "ad show");
        mainHandler.post(new InteractiveAdShowRunnable(this));
        try {
            Map<String, Object> params = new HashMap<>(4);
            params.put("{IMP_EVENT_TYPE}", "ad_imp");
            params.put("{AD_REWARD_TRIGGER}", rewardTrigger);
            adInfo.trackingEvent(1, params);
            Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "show_success",
                    0, "", "", 0, "", "success", position, 0);
            impressionTracker.start();
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_interactive", "ad show:" + e.getMessage());
        }
    }

    /**
     * Sends click tracking (event 2) marked as a download delivery, plus a click_ad report;
     * failures are logged, not thrown.
     */
    @Override
    public void onAdClick() {
        Logger2.info("KLEVINSDK_interactive", "ad click");
        mainHandler.post(new InteractiveAdClickRunnable(this));
        try {
            Map<String, Object> params = new HashMap<>(2);
            params.put("{CLICK_EVENT_TYPE}", "ad_click");
            params.put("{DELIVERY_TYPE}", "download");
            adInfo.trackingEvent(2, params);
            Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "click_ad",
                    0, "", "", 0, "", "success", position, 0);
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_interactive", "ad click:" + e.getMessage());
        }

    }

    @Override
    public void onAdClosed() {
        Logger2.info("KLEVINSDK_interactive", "ad close");
        mainHandler.post(new InteractiveAdClosedRunnable(this));
    }

    /**
     * Posts the error notification and then closes, which posts a closed notification as well.
     */
    @Override
    public void onAdError(int code, String message) {
        Logger2.info("KLEVINSDK_interactive", "ad error: " + code + ", " + message);
        mainHandler.post(new InteractiveAdErrorRunnable(this, code, message));
        closeActivity();
    }

    /**
     * Sends skip tracking (event 5) with type 1 and the current scene, outside any try block.
     */
    @Override
    public void onAdSkip() {
        Logger2.info("KLEVINSDK_interactive", "ad skip");
        mainHandler.post(new InteractiveAdSkipRunnable(this));
        Map<String, Object> params = new HashMap<>(4);
        params.put("{SKIP_EVENT_TYPE}", 1);
        params.put("{SCENE_ID}", currentPage);
        adInfo.trackingEvent(5, params);
    }

    @Override
    public void onAdDetailClosed(int interactionType) {
        Logger2.info("KLEVINSDK_interactive", "ad detail close, interaction type: " + interactionType);
        mainHandler.post(new InteractiveAdDetailClosedRunnable(this, interactionType));
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    protected void onStart() {
        try {
            super.onStart();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // The playable is paused only when neither the privacy page nor the exit dialog is
            // showing, since both of those paths pause it themselves.
            if (privacyContainer.getVisibility() == View.GONE) {
                if (exitDialog == null || !exitDialog.isShowing()) {
                    interactiveView.pause();
                }
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }

    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
            // Stopping the impression tracker here pairs with its start in onAdShow.
            impressionTracker.stop();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Returning to the app does not restart play behind the privacy page or an open exit
            // dialog.
            if (privacyContainer.getVisibility() == View.GONE) {
                if (exitDialog == null || !exitDialog.isShowing()) {
                    interactiveView.resume();
                }
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }

    }

    /**
     * Back unwinds in three levels: web page history, then leaving the privacy page and resuming
     * the playable, then the playable's own history, and only then the default finish.
     */
    @Override
    public void onBackPressed() {
        try {
            if (privacyContainer.getVisibility() == View.VISIBLE) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    interactiveContainer.setVisibility(View.VISIBLE);
                    privacyContainer.setVisibility(View.GONE);
                    interactiveView.resume();
                }
            } else if (interactiveView.canGoBack()) {
                interactiveView.goBack();
            } else {
                super.onBackPressed();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Clears the shared holder that onCreate read the reward listener from.
            RewardAdListenerHolder.clearListener();
            interactiveView.destroy();
            if (webView != null) {
                webView.destroySafely();
            }
            TaskExecutor.getInstance().execute(new ActivityCleanupRunnable(this));
            unregisterCloseReceiver();
            // 反注册下载监听器
            IApkDownloader service = ModuleRouter.getInstance().getService(IApkDownloader.class);
            if (service != null) {
                service.removeTaskListener(downloadListener);
            }
            Logger2.info("KLEVINSDK_interactive", "广告关闭");
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    /**
     * Looks for root/dirName/index.html first, then one level down in each child, e.g.
     * root/game/dist/index.html. The first match in listFiles order wins, and "" is returned when
     * neither exists.
     */
    private String getIndexUrl(Context context, String dirName) {
        File rootDir = SdkEnvironment.getInstance().getInteractiveDir();
        File indexFolder = new File(rootDir, dirName);
        File indexFile = new File(indexFolder, "index.html");
        // The FileProvider authority is the host package name plus ".klevin.fileProvider".
        String authority = AppUtils.getPackageName(context) + ".klevin.fileProvider";
        if (indexFile.exists()) {
            return getFileUri(context, authority, indexFile).toString();
        } else if (indexFolder.exists() && indexFolder.isDirectory()) {
            // 解压目录下多一层子目录时，在子目录中查找 index.html
            File[] files = indexFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    File childIndexFile = new File(file, "index.html");
                    if (childIndexFile.exists()) {
                        return getFileUri(context, authority, childIndexFile).toString();
                    }
                }
            }
        }
        return "";
    }

    private Uri getFileUri(Context context, String authority, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, authority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    public void onInteractiveShow() {
        onAdShow();
    }

    @Override
    public void onRewardReached() {
        if (!rewarded) {
            onReward();
        }
    }

    /**
     * Reports the click first, then starts listening for the landing page's close broadcast, so
     * that broadcast only reaches this activity after a click.
     */
    @Override
    public void onInteractiveClick() {
        onAdClick();
        registerCloseReceiver();
    }

    /**
     * Hides the waiting overlay once the playable reports it has loaded.
     */
    @Override
    public void onLoadFinished() {
        waitingLayout.setVisibility(View.GONE);
    }

    /**
     * The flag is set before the reward runnable is posted, so a reach event arriving meanwhile is
     * ignored; also sends reward tracking (event 6).
     */
    @Override
    public void onReward() {
        Logger2.info("KLEVINSDK_interactive", "send reward");
        rewarded = true;
        mainHandler.post(new InteractiveRewardRunnable(this));
        Map<String, Object> params = new HashMap<>(1);
        params.put("{PLAY_EVENT_TYPE}", "ad_apk_play_reward");
        adInfo.trackingEvent(6, params);
    }

    @Override
    public void onUnmuted() {
        soundButton.setImageResource(R.mipmap.klevin_mute_off);
        autoMute = "0";
    }

    @Override
    public void onMuted() {
        soundButton.setImageResource(R.mipmap.klevin_mute_on);
        autoMute = "1";
    }

    /**
     * Posts the closed notification before finishing.
     */
    private void closeActivity() {
        onAdClosed();
        finish();
    }

    /**
     * Returns null for null or empty input and the name unchanged when it has no dot; "a.b.zip"
     * gives "a.b" and ".zip" gives "".
     */
    private String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        int pos = fileName.lastIndexOf('.');
        if (pos < 0) {
            return fileName;
        }
        return fileName.substring(0, pos);
    }

    /**
     * With template 301 the compliance bar is hidden on "prePage"; with any template it comes back
     * on "resultPage". The visibility checks make repeated reports of the same page no-ops.
     */
    @Override
    public void onSceneChanged(String page) {
        currentPage = page;
        if (template == 301 && "prePage".equals(page) && complianceLayout.getVisibility() == View.VISIBLE) {
            complianceLayout.setVisibility(View.GONE);
        } else if ("resultPage".equals(page) && complianceLayout.getVisibility() == View.GONE) {
            complianceLayout.setVisibility(View.VISIBLE);
        }
    }

    void applyMuteState(String autoMute) {
        // Muting goes through the playable itself; the icon and the autoMute field change only
        // when onMuted or onUnmuted is called back.
        if ("1".equals(autoMute)) {
            // 开启静音播放
            interactiveView.mute();
        } else {
            // 开启声音播放
            interactiveView.unmute();
        }
    }

    /**
     * Initialised at construction, before onCreate, so initData can register it and onDestroy
     * remove the same instance.
     */
    private final ApkTaskListener downloadListener = new InteractiveDownloadListener(this);

    /**
     * Stops the playable before recording the skip and closing.
     */
    final void skipAd() {
        interactiveView.stop();
        onAdSkip();
        closeActivity();
    }

    final void showPrivacyPolicy() {
        // The web page is shown before loading, because showWebPage creates the web view on first
        // use.
        showWebPage();
        webView.loadUrl(adInfo.getPrivacyPolicyUrl());
    }

    final void showPermissionDesc() {
        showWebPage();
        webView.loadUrl(adInfo.getPermissionDescUrl());
    }

    /**
     * One web view is reused for both pages. It is detached and reattached each time so the
     * container holds only it. The impression tracker is stopped and the playable paused while it
     * is shown, and onBackPressed switches back.
     */
    private void showWebPage() {
        if (webView == null) {
            webView = new InnerWebViewFactory(this).create();
            webView.setInitialScale(100);
            webView.getWebSettings().setUseWideViewPort(true);
        }
        interactiveContainer.setVisibility(View.GONE);
        privacyContainer.setVisibility(View.VISIBLE);
        privacyContainer.removeAllViews();
        privacyContainer.addView(webView.getWebView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        impressionTracker.stop();
        interactiveView.pause();
    }

    final void showExitDialog() {
        // The dialog is built once and reused; opening it pauses the playable, which onPause and
        // onResume then leave alone while it shows.
        if (exitDialog == null) {
            CloseDialog.Builder builder = new CloseDialog.Builder(this);
            builder.setTitle("确认退出");
            builder.setMessage("完成试玩即可获得奖励\n确定要退出吗?\n");
            builder.setNegativeButton("放弃奖励退出", new DiscardRewardListener(this));
            builder.setPositiveButton("继续试玩", new ContinueWatchingListener(this));
            exitDialog = builder.create();
        }
        exitDialog.show(this);
        interactiveView.pause();
    }
}
