/*
 * Drives one web-template express ad. loadAd fetches a template, falling back to the built-in
 * asset, and caches the creative; renderAd creates the WebTemplateView, and that view's callbacks
 * report render, click, close and exposure events. Most listener notifications are posted through
 * ThreadUtils as small task objects that read adListener when they run. After the template
 * renders, exposure is checked 200 ms later: once the container is at least 90% visible the
 * impression is tracked once, and a follow-up check is scheduled. Failures that arrive before a
 * listener is set are stored and replayed by setAdListener, and destroy stops the timers and
 * releases the view and its helpers.
 */
package com.tencent.klevin.ads.nativ.express;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.express.ExpressVideoHost;
import com.tencent.klevin.ads.widget.template.InteractionHelper;
import com.tencent.klevin.ads.widget.template.WebTemplateView;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.core.report.Reporter;
import com.tencent.klevin.component.web.template.AdTemplate;
import com.tencent.klevin.core.action.AdClickHandler;
import com.tencent.klevin.core.report.TemplateFiller;
import com.tencent.klevin.core.template.WebTemplateManager;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.ClickUtils;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.ThreadUtils;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.ImpressionTracker;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.ViewVisibilityUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class ExpressTemplateAd
        implements ExpressAdCallback,
        ExpressVideoHost.WebEventListener,
        ExpressVideoHost.ExpressHostListener {

    protected Sspservice.Position position = new Sspservice.Position();
    protected AdInfo adInfo;
    protected AdSize adSize;
    protected int adStyle = 0;
    protected ExpressVideoHost templateView;
    protected FrameLayout container;
    protected ImageView closeView;
    protected boolean muted = true;
    ExpressAdCallback.AdEventCallback adListener;
    ImpressionTracker visibilityHelper;
    /**
     * Held as single instances so that ThreadUtils.remove in stopExposureTimer and
     * cancelExposureCheck can cancel the exact runnable that was posted.
     */
    final Runnable exposureRunnable = new ExposureReportTask(this);
    final Runnable exposureCheckRunnable = new ExposureCheckTask(this);
    /**
     * A render failure reported while adListener is null is kept here. setAdListener replays it
     * when errorCode is nonzero or errorMessage is non-empty, and a later failure overwrites an
     * earlier one.
     */
    int errorCode;
    String errorMessage;
    private AppDownloadListener downloadListener;
    private ExpressVideoHost.ExpressHostListener interactionListener;
    private InteractionHelper interactionHelper;
    private BroadcastReceiver closeReceiver;
    private boolean rendered;
    /**
     * Set once exposureRunnable has been posted, and stays set until stopExposureTimer clears it;
     * while set, startExposureTimer posts nothing.
     */
    private boolean exposureTaskPending;
    /**
     * Set after the first reportExposure that finds the ad visible, so the impression is tracked
     * at most once per instance.
     */
    private boolean exposureReported;
    private boolean exposureCheckPending;

    public ExpressTemplateAd(FrameLayout feedContainer, AdInfo adInfo, Sspservice.Position position) {
        this.container = feedContainer;
        this.adInfo = adInfo;
        this.position = position;
        this.visibilityHelper = new ImpressionTracker(adInfo);
    }

    @Override
    public void onWebRenderFailed(int errorCode, String errorMessage) {
        // The failure report carries the ad's filled data as its body, alongside the web template
        // URL.
        String requestBody = TemplateFiller.build(adInfo).toString();
        Reporter.reportEvent("TemplateAD", adInfo.getRequestId(), "ad_fail_web", errorCode, errorMessage, requestBody,
                0, adInfo.getWebTemplateUrl(), "error", position, 0);
        notifyRenderFail(errorCode, errorMessage);
    }

    @Override
    public void onLayoutChanged(int width, int height) {
        if (interactionListener != null) {
            interactionListener.onLayoutChanged(width, height);
        }
    }

    @Override
    public void onWebRenderSuccess() {
        // The web load's cost time is narrowed to int for the report's time field.
        int loadTime = (int) adInfo.getAdStat().getWebStat().getCostTime();
        Reporter.reportEvent("TemplateAD", adInfo.getRequestId(), "ad_success_web", 0, "",
                "", 0, adInfo.getWebTemplateUrl(), "success", position, loadTime);
        if (interactionHelper != null) {
            interactionHelper.onTemplateReady();
        }
        // Render success starts the 200 ms exposure timer through onResumeView.
        onResumeView();
    }

    @Override
    public void onDetailOpened() {
        notifyAdClose();
    }

    @Override
    public void onAction(int actionId) {
        // Fast repeated taps are dropped before dispatch. Action 0 is the ad click and 1 is the
        // close; any other id is ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (actionId == 0) {
            onActionPrimary();
        } else if (actionId == 1) {
            onActionSecondary();
        }
    }

    @Override
    public void onPageLoaded() {
    }

    protected void initTemplate() {
        addCloseButton();
    }

    /** The page's primary action is the ad click. */
    protected void onActionPrimary() {
        initTracking();
    }

    /** The page's secondary action is its close button. */
    protected void onActionSecondary() {
        onCloseClick();
    }

    protected abstract int getAdWidth();

    protected abstract int getAdHeight();

    /**
     * The base getVideoDuration returns 0, so click tracking sends 0 for {PLAY_DURATION} unless a
     * subclass overrides one of these methods.
     */
    protected long getPlayDuration() {
        return getVideoDuration();
    }

    /** The built-in template, used when the ad's own can't be fetched. */
    protected String getTemplateHtml() {
        return FileUtils.readAsset(SdkEnvironment.getInstance().getContext(), "klevin/nativeexpress/index.html");
    }

    /**
     * The html argument is not used. If the web template URL is "u" the result is "u"; if it is
     * empty, the result is the asset path of the built-in index.html.
     */
    protected String getBaseUrl(String html) {
        return StringUtils.isNotEmpty(adInfo.getWebTemplateUrl()) ? adInfo.getWebTemplateUrl() : getTemplateUrl();
    }

    /**
     * With a listener, the failure is posted as a task; without one, it is stored for
     * setAdListener to replay.
     */
    protected void notifyRenderFail(int errorCode, String errorMessage) {
        if (adListener != null) {
            ThreadUtils.post(new NotifyRenderFailTask(this, errorCode, errorMessage));
        } else {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }

    private void notifyAdShow() {
        if (adListener != null) {
            ThreadUtils.post(new NotifyShowTask(this));
        }
    }

    /**
     * Posts exposureRunnable to run 200 ms later. While exposureTaskPending is set, further calls
     * are ignored, and only stopExposureTimer clears the flag.
     */
    protected void startExposureTimer() {
        if (exposureTaskPending) {
            return;
        }
        exposureTaskPending = true;
        ThreadUtils.postDelayed(exposureRunnable, 200L);
    }

    protected void stopExposureTimer() {
        ThreadUtils.remove(exposureRunnable);
        exposureTaskPending = false;
    }

    /**
     * Follows the same single-post rule as startExposureTimer, for the follow-up check that
     * reportExposure schedules.
     */
    private void scheduleExposureCheck() {
        if (exposureCheckPending) {
            return;
        }
        exposureCheckPending = true;
        ThreadUtils.postDelayed(exposureCheckRunnable, 200L);
    }

    private void cancelExposureCheck() {
        ThreadUtils.remove(exposureCheckRunnable);
        exposureCheckPending = false;
    }

    protected void notifyAdClose() {
        if (adListener != null) {
            ThreadUtils.post(new NotifyCloseTask(this));
        }
    }

    protected void notifyRenderSuccess() {
        if (adListener != null) {
            ThreadUtils.post(new NotifyRenderSuccessTask(this));
        }
    }

    protected void notifyDetailClosed(int closeType) {
        if (adListener != null) {
            ThreadUtils.post(new DetailClosedTask(this, closeType));
        }
    }

    /**
     * The non-null check keeps repeated clicks from registering a second receiver for the landing
     * page's close broadcast.
     */
    protected void registerCloseReceiver() {
        if (closeReceiver != null) {
            return;
        }
        closeReceiver = new DetailCloseReceiver(this);
        LocalBroadcastHelper.getInstance(SdkEnvironment.getInstance().getContext())
                .registerReceiver(closeReceiver, new IntentFilter("com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE"));
    }

    private void unregisterCloseReceiver() {
        if (closeReceiver == null) {
            return;
        }
        LocalBroadcastHelper.getInstance(SdkEnvironment.getInstance().getContext()).unregisterReceiver(closeReceiver);
    }

    private void requestWebTemplate() {
        // TemplateLoadCallback posts loadTemplate with the fetched HTML, or with the built-in
        // asset HTML when the fetch fails.
        WebTemplateManager.getInstance().requestTemplate(adInfo, new TemplateLoadCallback(this));
    }

    /**
     * Requires renderAd to have created templateView first; if the template arrives earlier, or
     * view creation failed, the HTML is dropped. The view gets a 5000 ms render timeout handled by
     * RenderTimeoutListener, and the HTML passes through fillTemplate before rendering starts.
     */
    void loadTemplate(String html, String baseUrl) {
        if (templateView == null) {
            return;
        }
        templateView.setRenderTimeout(5000L);
        templateView.setTimeoutCallback(new RenderTimeoutListener(this));
        templateView.setBaseUrl(baseUrl);
        templateView.setTemplateHtml(fillTemplate(html));
        templateView.startRender();
        Reporter.reportEvent("TemplateAD", adInfo.getRequestId(), "load_url_web", 0, "", "", 0,
                adInfo.getWebTemplateUrl(), "start", position, 0);
    }

    final void onRenderTimeout(long startTime, long delay, long elapsedMs, int errorCode, String errorMessage) {
        // The logged delay is the 5000 ms set in loadTemplate, not the delay argument; elapsedMs
        // is the value that goes into the report.
        Logger2.error("KLEVINSDK_nativeAd", "webview render timeout, delay: " + 5000);
        String requestBody = TemplateFiller.build(adInfo).toString();
        Reporter.reportEvent("TemplateAD", adInfo.getRequestId(), "ad_fail_web", errorCode, errorMessage, requestBody,
                0, adInfo.getWebTemplateUrl(), "error", position, (int) elapsedMs);
        notifyRenderFail(errorCode, errorMessage);
    }

    /**
     * Runs 200 ms after the impression. If the ad is no longer visible enough, it stops the
     * ImpressionTracker and clears the pending flag; otherwise it leaves both unchanged.
     */
    final void checkExposure() {
        if (!isTemplateReady()) {
            visibilityHelper.stop();
            cancelExposureCheck();
        }
    }

    /**
     * Run by exposureRunnable. If the impression was already reported, it only clears the timer.
     * If the ad is visible enough, it tracks the impression at the current ad size, marks it
     * reported, clears the timer and schedules checkExposure. If the ad is not visible, nothing
     * changes and exposureTaskPending stays set.
     */
    final void reportExposure() {
        if (exposureReported) {
            stopExposureTimer();
            return;
        }
        if (isTemplateReady()) {
            trackExposure(getAdWidth(), getAdHeight());
            exposureReported = true;
            stopExposureTimer();
            scheduleExposureCheck();
        }
    }

    protected boolean isTemplateReady() {
        return isVisibleEnough();
    }

    protected void onAdClicked() {
        // Both click paths, initTracking and onDetailPageOpened, report click_ad here before the
        // app's onAdClick is posted.
        Reporter.reportEvent("TemplateAD", adInfo.getRequestId(), "click_ad", 0, "",
                "", 0, "", "success", position, 0);
        if (adListener != null) {
            ThreadUtils.post(new NotifyClickTask(this));
        }
    }

    protected void onAdStat(int loadTime) {
    }

    /** Every style renders in the web template. */
    protected boolean canUseTemplate(int style) {
        return true;
    }

    protected void trackExposure(int width, int height) {
        // An expired ad tracks nothing and gets no onAdShow, yet reportExposure still marks it
        // reported.
        if (isAdExpired()) {
            Logger2.debug("KLEVINSDK_nativeAd", "doReportExposureEvent, expire");
            return;
        }
        // For a 300x250 ad, the props are {IMP_EVENT_TYPE}=ad_imp, {AD_WIDTH}=300 and
        // {AD_HEIGHT}=250, passed with event type 1.
        Map<String, Object> props = new HashMap<>(4);
        props.put("{IMP_EVENT_TYPE}", "ad_imp");
        props.put("{AD_WIDTH}", width);
        props.put("{AD_HEIGHT}", height);
        adInfo.trackingEvent(1, props);
        // The ImpressionTracker starts only after the impression has been tracked, and stops in
        // checkExposure or destroy.
        visibilityHelper.track(new ProgressReporter(this));
        Reporter.reportEvent("TemplateAD", adInfo.getRequestId(), "show_success", 0, "", "", 0, "", "success", position, 0);
        notifyAdShow();
    }

    protected boolean isAdExpired() {
        // A null adInfo counts as not expired.
        return adInfo != null && adInfo.isExpire();
    }

    /**
     * landingType is one of the four strings that ClickTrackingCallback passes; it is sent in
     * {DELIVERY_TYPE} with event type 2.
     */
    protected void trackClick(String landingType) {
        Map<String, Object> props = new HashMap<>(2);
        props.put("{CLICK_EVENT_TYPE}", "ad_click");
        props.put("{PLAY_DURATION}", getPlayDuration());
        props.put("{DELIVERY_TYPE}", landingType);
        adInfo.trackingEvent(2, props);
    }

    protected void onTemplateLoaded(String html) {
    }

    protected void onCreativeCached(String localPath) {
        // localPath comes from CacheCreativeTask, which passes the creative's local file, or from
        // CacheEmptyTask, which passes "".
        onAdLoaded(localPath);
    }

    protected void cacheAd() {
        adInfo.cacheAd(new CreativeCacheCallback(this));
    }

    protected void onRenderError(int errorCode, String errorMessage) {
    }

    private void checkAdCache() {
        adInfo.checkAdCache(new CacheCallback(this));
    }

    private boolean createTemplateView() {
        // When the web view could not be created, this returns false without setting templateView,
        // so loadTemplate later ignores the template.
        WebTemplateView view = new WebTemplateView(SdkEnvironment.getInstance().getContext(), container, adInfo, adSize, "");
        if (!view.isCreated()) {
            return false;
        }
        if (view.getWebView() != null) {
            // A background color of 0 and an alpha of 0 make the web view transparent, so the
            // container behind it shows through.
            view.getWebView().setBackgroundColor(0);
            Drawable background = view.getWebView().getBackground();
            if (background != null) {
                background.setAlpha(0);
            }
        }
        view.setTemplateMode(true);
        view.setSourceTag("TemplateAD");
        AdTemplate template = view.getTemplateInfo();
        // The InteractionHelper is built only when the view exposes template info;
        // onWebRenderSuccess, setDownloadListener and destroy all check it for null.
        if (template != null) {
            interactionHelper = new InteractionHelper(adInfo, null, template.getBridge());
            interactionHelper.init();
        }
        // This object is registered for both web events and host events, so render results and
        // layout changes come back to it.
        templateView = view;
        templateView.setWebEventListener(this);
        templateView.setHostListener(this);
        setVideoHost(view);
        return true;
    }

    protected void initTracking() {
        // The click action runs first, with ClickTrackingCallback recording its delivery type;
        // then the close receiver is registered; then the click is reported.
        AdClickHandler.handleClick(adInfo, null,
                new ClickTrackingCallback(this));
        registerCloseReceiver();
        onAdClicked();
    }

    protected void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
        // The base canUseTemplate returns true for every style, so loadAd here always caches the
        // creative; checkAdCache runs only when a subclass refuses the style.
        if (canUseTemplate(this.adStyle)) {
            cacheAd();
        } else {
            checkAdCache();
        }
    }

    protected void setDownloadListener(AppDownloadListener appDownloadListener) {
        downloadListener = appDownloadListener;
        if (interactionHelper != null) {
            interactionHelper.setDownloadListener(downloadListener);
        }
    }

    public void loadAd() {
        // Template fetch and creative caching both start here, independent of renderAd, but
        // loadTemplate still needs renderAd's view to exist by the time its task runs.
        requestWebTemplate();
        setAdStyle(adStyle);
    }

    public boolean renderAd() {
        // initTemplate runs even when view creation failed; the return value tells the caller
        // which case happened.
        rendered = createTemplateView();
        initTemplate();
        return rendered;
    }

    public void destroy() {
        // Both pending runnables are removed first, so neither exposure task runs after the views
        // are released.
        stopExposureTimer();
        cancelExposureCheck();
        visibilityHelper.stop();
        if (interactionHelper != null) {
            interactionHelper.release();
            interactionHelper = null;
        }
        if (closeView != null) {
            ViewParent parent = closeView.getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(closeView);
            }
            closeView = null;
        }
        if (templateView != null) {
            templateView.destroy();
            templateView = null;
        }
        unregisterCloseReceiver();
    }

    public void setAdListener(ExpressAdCallback.AdEventCallback adListener) {
        this.adListener = adListener;
        // A failure stored before any listener existed is delivered at once on the caller's thread
        // rather than posted.
        if (errorCode != 0 || !TextUtils.isEmpty(errorMessage)) {
            this.adListener.onRenderFail(errorCode, errorMessage);
        }
    }

    protected void setInteractionListener(ExpressVideoHost.ExpressHostListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    protected void setVideoCallback(ExpressAdCallback.VideoCallback videoCallback) {
    }

    protected void setVideoHost(ExpressVideoHost videoHost) {
        attachControlPanel(videoHost);
    }

    public void setMuteState(boolean muted) {
        this.muted = muted;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        // If there is no view yet, the size is kept and passed to the WebTemplateView when
        // createTemplateView builds it.
        if (templateView != null) {
            templateView.setAdSize(adSize);
        }
    }

    // NativeExpressAdView, VideoNativeExpressAd and ImageNativeExpressAd call the base under the
    // names below; each hands on to the base's own method for that role.

    public void setEventCallback(ExpressAdCallback.AdEventCallback callback) {
        setAdListener(callback);
    }

    public void setHostListener(ExpressVideoHost.ExpressHostListener listener) {
        setInteractionListener(listener);
    }

    protected void setVideoListener(ExpressAdCallback.VideoCallback listener) {
        setVideoCallback(listener);
    }

    public boolean onRenderAttached() {
        return renderAd();
    }

    public void release() {
        destroy();
    }

    protected void setAppDownloadListener(AppDownloadListener listener) {
        setDownloadListener(listener);
    }

    public void setMuted(boolean muted) {
        setMuteState(muted);
    }

    protected void onPlayPolicyChanged(int policy) {
        updateAutoPlay(policy);
    }

    /** Downloads start only from a click on the ad, so the policy changes nothing here. */
    public void setAutoDownloadPolicy(int policy) {
    }

    /** An ad without video plays nothing. */
    protected boolean updateAutoPlay(int policy) {
        return false;
    }

    /** The creative's local file, or "" when it could not be cached. */
    protected void onAdLoaded(String localFile) {
    }

    protected void onLoadError(int errorCode, String errorMessage) {
        onRenderError(errorCode, errorMessage);
    }

    protected void notifyLoadFailed(int errorCode, String errorMessage) {
        notifyRenderFail(errorCode, errorMessage);
    }

    protected long getVideoDuration() {
        return 0;
    }

    /** At least 90 % of the ad (and 50 px) on screen in a focused window. */
    protected boolean isVisibleEnough() {
        return ViewVisibilityUtils.isViewVisible(SdkEnvironment.getInstance().getContext(), container, 50, 0.9, true);
    }

    protected String getTemplateUrl() {
        return FileUtils.getAssetPath(SdkEnvironment.getInstance().getContext(), "klevin/nativeexpress/index.html");
    }

    /** Fills the template's placeholders with the ad's data. */
    protected abstract String fillTemplate(String html);

    protected void addCloseButton() {
    }

    protected void onCloseClick() {
        // Close goes through onReleaseRequested, then dismiss, then notifyAdClose; nothing is
        // destroyed along this path.
        onReleaseRequested();
    }

    protected void onReleaseRequested() {
        dismiss();
    }

    /**
     * Tells the app that the ad is closed: notifyAdClose's task calls the listener's onAdClose.
     */
    protected void dismiss() {
        notifyAdClose();
    }

    protected void attachControlPanel(ExpressVideoHost host) {
    }

    /** The template has rendered: exposure is watched from now on. */
    public void onResumeView() {
        startExposureTimer();
    }

    protected void onLoadFinished(String url) {
    }

    /** The click's action has opened the ad's page: its close is heard, and the click reported. */
    protected void onDetailPageOpened() {
        registerCloseReceiver();
        onAdClicked();
    }

    protected void onPlayStarted() {
    }
}
