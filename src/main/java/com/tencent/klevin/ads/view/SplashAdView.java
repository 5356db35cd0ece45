/*
 * Shows one splash ad as an image (template 100) or a video (template 101), with a skip countdown,
 * a sound toggle and either a tap area or a swipe gesture that starts click handling. The
 * constructor binds the ad, inflates the layout and wires clicks; each attach builds the template,
 * loads the skip time, starts the countdown and schedules a delayed exposure check. Exposure is
 * reported once, when the view passes ViewVisibilityUtils, and detaching or hiding posts a check
 * that reports play duration once it fails. Close, skip, error and click events are posted through
 * ThreadUtils, and destroy undoes the timer, video, receiver and download listener.
 */
package com.tencent.klevin.ads.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.klevin.R;
import com.tencent.klevin.core.action.AdClickHandler;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.video.FixedTextureVideoView;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.core.report.Reporter;
import com.tencent.klevin.lib.image.CacheControl;
import com.tencent.klevin.lib.image.ImageLoadRequest;
import com.tencent.klevin.lib.image.ImageLoader;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.DensityUtils;
import com.tencent.klevin.utils.ImpressionTracker;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.ScreenUtils;
import com.tencent.klevin.utils.ThreadUtils;
import com.tencent.klevin.utils.ViewVisibilityUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 开屏广告View
 */
public class SplashAdView extends RelativeLayout implements SplashAd.SplashAdListener {

    private final static String TAG = "KLEVINSDK_SplashAdView";

    /**
     * Context given to the constructor; used for the local broadcast helper, the visibility checks
     * and density and screen conversions.
     */
    private Context context;

    /**
     * Set through setSplashAdListener; within this class only reportExposureEvent calls it, with
     * onAdShow, and only when it is not null.
     */
    SplashAd.SplashAdListener splashAdListener;
    /**
     * The ad being shown; its template picks the layout (100 image, 101 video, anything else is an
     * error) and keys the config lookups.
     */
    AdInfo adInfo;
    /**
     * Read from ConfigService in inflateViews and left at 0 when the service is missing;
     * bindClicks and handleClick treat any nonzero value as the swipe mode.
     */
    private int clickType; // 0 点击跳转至详情页，1 右滑上滑点击

    private RelativeLayout toolbar;
    private ImageView imageAd;
    /**
     * Package-private like several fields here, so helper classes given this view can reach it; it
     * gets the skip listener in bindClicks and is hidden by finishCountdown.
     */
    TextView countdownText;

    /**
     * Looked up only when clickType is 0, so it stays null in swipe mode.
     */
    LinearLayout complianceArea;
    private ImageView soundButton;
    private FrameLayout videoContainer;
    /**
     * Created lazily by initVideoView for the video template and set back to null by destroy.
     */
    FixedTextureVideoView videoView;

    /**
     * Set only in swipe mode (clickType not 0), like slideIcon.
     */
    private LinearLayout slideHintArea;
    private ImageView signView;

    /**
     * Replaced by startCountdown on each attach and cancelled by release and destroy.
     */
    private CountDownTimer countDownTimer;

    /**
     * The 3000 ms default stays when ConfigService is missing; otherwise loadSkipTime multiplies
     * the configured seconds by 1000, so 5 becomes 5000 ms.
     */
    private long skipTime = 3000; // klevin云控的类型为秒
    /**
     * Starts muted; updateVolume applies this flag to both the sound icon and the video.
     */
    boolean muted = true;
    /**
     * Set by closeAd so that scheduleClose posts nothing further.
     */
    private boolean adClosed = false;
    int playState = 0;
    /**
     * When true, onAdSkip reports no remaining video time.
     */
    boolean videoEnded = false;
    boolean started = false;
    /**
     * Taken from a SplashAdRequest in bindAd and 0 otherwise; the image is resized only when both
     * are nonzero, and adHeight also decides fullScreen.
     */
    int adWidth;
    int adHeight;
    private boolean fullScreen;
    /**
     * Created in bindAd; reportExposureEvent starts it observing and reportNotVisible reports play
     * duration through it.
     */
    protected ImpressionTracker exposureHelper;
    /**
     * Once true, checkExposure only cancels itself, so exposure is reported at most once per view.
     */
    private boolean exposureReported;
    /**
     * True while exposureCheckTask is queued, so scheduleExposureCheck queues at most one.
     */
    private boolean updatePending;
    /**
     * Delay before the exposure check runs after an attach or a change to visible.
     */
    private final long delayMillis = 200;
    /**
     * Sent with each Reporter event in this class; bindAd fills an ad count of 1 and the ad's
     * position id.
     */
    protected Sspservice.Position position;

    /**
     * Removed from the video view's callbacks in destroy before the player is reset.
     */
    Runnable progressRunnable;
    /**
     * Closes the ad. release removes it if it is still queued.
     */
    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            closeAd();
        }
    };

    /**
     * Registered at most once, on the first clickAd, and unregistered by destroy.
     */
    private BroadcastReceiver closeReceiver;
    /**
     * Set by finishCountdown; onDetachedFromWindow reports a countdown-ended close only when it is
     * true.
     */
    private boolean closed;

    private ImageView slideIcon;
    private TextView complianceText;
    /**
     * Clears the pending flag first so a later schedule can queue again; it does not repost
     * itself, so a failed check waits for the next attach or visibility change.
     */
    final Runnable exposureCheckTask = new Runnable() {
        @Override
        public void run() {
            updatePending = false;
            checkExposure();
        }
    };

    /**
     * Removes the queued check and clears the flag; a leftover true would make
     * scheduleExposureCheck skip every later request.
     */
    final void cancelExposureCheck() {
        ThreadUtils.remove(exposureCheckTask);
        updatePending = false;
    }

    /**
     * Posted when the view detaches or stops being visible.
     */
    private final Runnable visibilityCheckTask = new Runnable() {
        @Override
        public void run() {
            reportNotVisible();
        }
    };

    /**
     * Added to the downloader in bindAd and removed in destroy.
     */
    private final ApkTaskListener downloadListener = new SplashDownloadListener(this);

    /**
     * Only binding, inflation and click wiring happen here; template setup and the countdown wait
     * for onAttachedToWindow.
     */
    public SplashAdView(Context context, AdInfo adInfo, AdRequest adRequest) {
        super(context);
        initialize(context, adInfo, adRequest);
    }

    private void cancelVisibilityCheck() {
        ThreadUtils.remove(visibilityCheckTask);
    }

    /**
     * Does nothing if clickAd never registered a receiver.
     */
    private void unregisterReceiver() {
        if (closeReceiver == null) {
            return;
        }
        LocalBroadcastHelper.getInstance(context).unregisterReceiver(closeReceiver);
    }

    /**
     * Keeps the 3000 ms default when ConfigService is missing; the configured value is read per
     * template, in seconds.
     */
    private void loadSkipTime() {
        ConfigService service = ModuleRouter.getInstance().getService(ConfigService.class);
        if (service == null) {
            return;
        }
        skipTime = service.getInt("splash_skip_time", adInfo.getTemplate()) * 1000L;
    }

    /**
     * Swaps the sound icon even when there is no video view; failures are logged and not rethrown.
     */
    final void updateVolume() {
        try {
            if (muted) {
                soundButton.setImageResource(R.mipmap.klevin_mute_on);
                if (videoView != null) {
                    videoView.mute();
                }
            } else {
                soundButton.setImageResource(R.mipmap.klevin_mute_off);
                if (videoView != null) {
                    videoView.unmute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, "updateVolume：" + e.getMessage());
        }
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Returns the video's current position for template 101 while a video view exists, and 0 for
     * the image template, any other template or after destroy.
     */
    public long getVideoPlayDuration() {
        if (100L == adInfo.getTemplate()) {
            return 0;
        } else if (101L == adInfo.getTemplate()) {
            if (videoView != null) {
                return videoView.getCurrentPosition();
            }
        }
        return 0;
    }

    /**
     * Clicks are reported through handleClick and trackClick instead.
     */
    @Override
    public void onAdClick() {
        // do nothing
    }

    /**
     * closeAd calls this after setting adClosed; the posted runnable receives this view.
     */
    @Override
    public void onAdClosed() {
        Logger2.info(TAG, "ad closed");
        ThreadUtils.post(new SplashAdClosedRunnable(this));
    }

    @Override
    public void onAdDetailClosed(final int type) {
        Logger2.info(TAG, "adDetail closed, interaction type : " + type);
        ThreadUtils.post(new SplashAdDetailClosedRunnable(this, type));
    }

    @Override
    public void onAdShow() {
        // do nothing
    }

    /**
     * The error runnable is posted before the closed runnable that closeAd posts.
     */
    @Override
    public void onAdError(final int errorCode, final String errorMsg) {
        Logger2.info(TAG, "ad error: " + errorCode + ", " + errorMsg);
        ThreadUtils.post(new SplashAdErrorRunnable(this, errorCode, errorMsg));
        closeAd();
    }

    /**
     * Reports a user skip (SKIP_EVENT_TYPE 1) as tracking event 5 and as splash_close with value
     * 1, then closes. For video it adds the remaining time: a 15000 ms video at 4000 ms gives
     * 11000, while an ended video or a missing view gives 0.
     */
    @Override
    public void onAdSkip() {
        Logger2.info(TAG, "ad skip");
        ThreadUtils.post(new SplashAdSkipRunnable(this));
        Map<String, Object> params = new HashMap<>(3);
        params.put("{SKIP_EVENT_TYPE}", 1); // 跳过
        if (101L == adInfo.getTemplate()) {
            int remainDuration = 0;
            if (videoView != null) {
                remainDuration = videoView.getDuration() - videoView.getCurrentPosition();
            }
            params.put("{AD_VIDEO_REMAIN}", videoEnded ? 0 : remainDuration);
        }
        adInfo.trackingEvent(5, params);
        Reporter.reportEvent("NewSplashAD", adInfo.getRequestId(),
                "splash_close", 1, "", "",
                0, "", "success", position, 0);
        closeAd();
    }

    /**
     * Every attach rebuilds the template and restarts the countdown; startCountdown cancels any
     * earlier timer first.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupTemplate();
        scheduleExposureCheck();
    }

    /**
     * A countdown-ended close (SKIP_EVENT_TYPE 0, splash_close value 2) is reported here only if
     * finishCountdown ran; a skip is reported in onAdSkip instead.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelExposureCheck();
        scheduleVisibilityCheck();
        if (closed) {
            Map<String, Object> params = new HashMap<>(3);
            params.put("{SKIP_EVENT_TYPE}", 0); // 倒计时自动结束
            adInfo.trackingEvent(5, params);
            Reporter.reportEvent("NewSplashAD", adInfo.getRequestId(),
                    "splash_close", 2, "", "",
                    0, "", "success", position, 0);
        }
    }

    /**
     * Hiding cancels a queued exposure check and posts a not-visible check; showing schedules a
     * new exposure check.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            scheduleExposureCheck();
        } else {
            cancelExposureCheck();
            scheduleVisibilityCheck();
        }
    }

    /**
     * Pauses a playing video when the window loses focus and calls start again when focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        } else {
            if (videoView != null) {
                videoView.start();
            }
        }
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setSplashAdListener(SplashAd.SplashAdListener splashAdListener) {
        this.splashAdListener = splashAdListener;
    }

    /**
     * Ignored once closeAd has run; otherwise closeTask is posted so release can still remove it.
     */
    final void scheduleClose() {
        if (adClosed) return;
        ThreadUtils.post(closeTask);
    }

    final void closeAd() {
        // The flag is set before the close callback, so any scheduleClose after this point
        // is dropped.
        adClosed = true;
        onAdClosed();
    }

    /**
     * An unknown template reports a parse-data error and closes the ad, yet the skip time is still
     * loaded and the countdown still started.
     */
    private void setupTemplate() {
        if (100L == adInfo.getTemplate()) {
            showImageAd();
        } else if (101L == adInfo.getTemplate()) {
            showVideoAd();
        } else {
            Logger2.error(TAG, "template is err:" + adInfo.getTemplate());
            ExpressErrorCode error = ExpressErrorCode.AD_REQUEST_PARSEDATA_FAIL;
            onAdError(error.code, error.message);
        }
        loadSkipTime();
        startCountdown();
    }

    /**
     * Needs inflateViews to have run, since tap mode uses complianceArea and swipe mode uses
     * slideIcon, each set only for its own mode; skip and mute are bound in both modes.
     */
    private void bindClicks() {
        if (clickType == 0) {
            complianceArea.setOnClickListener(new SplashComplianceClickListener(this));
        } else {
            setupTouchListener();
            startSlideAnimation();
        }
        countdownText.setOnClickListener(new SplashSkipListener(this));
        soundButton.setOnClickListener(new SplashMuteListener(this));
    }

    /**
     * Moves the slide icon along Y by 12 px, 400 ms each way, reversing without end; the deltas
     * come from the icon's position at the time bindClicks runs.
     */
    private void startSlideAnimation() {
        float xFrom = slideIcon.getX();
        float xTo = slideIcon.getX();
        float yFrom = slideIcon.getY();
        float yTo = slideIcon.getY() - 12;
        TranslateAnimation animation = new TranslateAnimation(xFrom, xTo, yFrom, yTo);
        animation.setDuration(400);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        slideIcon.startAnimation(animation);
    }

    /**
     * The view is created and added only once, but a new player listener is set on each call.
     */
    private void initVideoView() {
        if (videoView == null) {
            videoView = new FixedTextureVideoView(getContext(), fullScreen);
            videoContainer.addView(videoView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
        }
        videoView.setMediaPlayerListener(new SplashPlayerListener(this));
    }

    /**
     * Without ConfigService, clickType stays 0 and the tap text is fixed; with it, both the mode
     * and the text come from config keyed by template. Only the views of the chosen mode are
     * looked up and shown, and their bottom margin is raised in full-screen mode.
     */
    private void inflateViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.klevin_splash_activity_ad_splash, this);
        toolbar = view.findViewById(R.id.klevin_splash_toolbar);
        countdownText = view.findViewById(R.id.klevin_tv_countdown);
        imageAd = view.findViewById(R.id.klevin_iv_image_ad);
        soundButton = view.findViewById(R.id.klevin_iv_sound);
        videoContainer = view.findViewById(R.id.klevin_vv_videoview_container);
        signView = view.findViewById(R.id.klevin_tv_sign);

        // 点击展示类型按创意类型配置，1 右滑上滑 0 点击
        long template = adInfo.getTemplate();
        String complianceText;
        ConfigService service = ModuleRouter.getInstance().getService(ConfigService.class);
        if (service == null) {
            complianceText = "点击跳转至详情页 >";
        } else {
            clickType = service.getInt("click_type", template);
            complianceText = service.getString("click_info_text", template);
        }
        if (clickType == 0) {
            complianceArea = view.findViewById(R.id.klevin_ll_compliance);
            this.complianceText = view.findViewById(R.id.klevin_tv_compliance);
            complianceArea.setVisibility(VISIBLE);
            this.complianceText.setText(complianceText);
            adjustBottomMargin(complianceArea);
        } else {
            slideHintArea = view.findViewById(R.id.klevin_ll_slide_hint_area);
            slideHintArea.setVisibility(VISIBLE);
            slideIcon = view.findViewById(R.id.klevin_slide_iv);
            TextView slideText = view.findViewById(R.id.klevin_slide_tv);
            slideText.setText(complianceText);
            LinearLayout slideLayout = view.findViewById(R.id.klevin_ll_slide_tv);
            adjustBottomMargin(slideLayout);
        }
    }

    /**
     * False when there is no ad.
     */
    private boolean isAdExpired() {
        return adInfo != null && adInfo.isExpire();
    }

    /**
     * Stops the timer, drops a queued close and resets the player, but leaves views, receiver and
     * download listener in place; destroy does the full teardown.
     */
    final void release() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ThreadUtils.remove(closeTask);
        if (videoView != null) {
            videoView.reset();
        }
    }

    /**
     * The local creative file is loaded with memory caching off; resize and a 48 corner radius
     * apply only when both ad dimensions are nonzero.
     */
    private void showImageAd() {
        imageAd.setVisibility(VISIBLE);
        Logger2.debug(TAG, "图片地址：" + adInfo.getCreativeLocalFile());

        // disable cache
        ImageLoadRequest request = ImageLoader.get().
                load(new File(adInfo.getCreativeLocalFile())).
                memoryPolicy(CacheControl.NO_CACHE, CacheControl.NO_STORE);
        if (adHeight != 0 && adWidth != 0) {
            request = request.resize(adWidth, adHeight).cornerRadius(48);
        }
        request.into(imageAd, new SplashImageCallback(this));
    }

    private void showVideoAd() {
        videoContainer.setVisibility(VISIBLE);
        initVideoView();
        soundButton.setVisibility(VISIBLE);
        String vid = "file://" + adInfo.getCreativeLocalFile();
        Logger2.debug(TAG, "视频播放地址：" + vid);
        videoView.setDataSource(Uri.parse(vid));
        videoView.start();
    }

    /**
     * Listens for the landing page's close action; a second call keeps the existing receiver.
     */
    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            return;
        }
        closeReceiver = new SplashCloseReceiver(this);
        LocalBroadcastHelper.getInstance(context).registerReceiver(closeReceiver,
                new IntentFilter("com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE"));
    }

    /**
     * Runs the same visibility test as checkExposure; only when the view fails it are play
     * duration reported and the queued check removed. A view that still passes is not checked
     * again until the next post.
     */
    final void reportNotVisible() {
        if (!ViewVisibilityUtils.isViewVisible(context, this, 0, 0.9, true)) {
            exposureHelper.reportPlayDuration(0L, getVideoPlayDuration());
            cancelVisibilityCheck();
        }
    }

    /**
     * Reports once when the view passes the visibility test, then stops further exposure checks
     * and posts a not-visible check; a failing view just waits for the next schedule.
     */
    final void checkExposure() {
        if (exposureReported) {
            cancelExposureCheck();
            return;
        }
        if (ViewVisibilityUtils.isViewVisible(context, this, 0, 0.9, true)) {
            Log.i(TAG, "reportExposureEvent");
            reportExposureEvent(getWidth(), getHeight());
            exposureReported = true;
            cancelExposureCheck();
            scheduleVisibilityCheck();
        }
    }

    /**
     * The one-element array gives the swipe listener a float slot it can change between touch
     * events.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        final float[] downUpY = new float[1];
        setOnTouchListener(new SplashSwipeListener(this, downUpY));
    }

    /**
     * Queues at most one check, 200 ms later; the flag is cleared when the check runs or is
     * cancelled.
     */
    private void scheduleExposureCheck() {
        if (updatePending) {
            return;
        }
        updatePending = true;
        ThreadUtils.postDelayed(exposureCheckTask, delayMillis);
    }

    /**
     * Posted without delay and without a pending guard.
     */
    private void scheduleVisibilityCheck() {
        ThreadUtils.post(visibilityCheckTask);
    }

    private void startCountdown() {
        // Ticks every 1000 ms for skipTime. It must run after loadSkipTime, which setupTemplate
        // ensures. A timer from an earlier attach is cancelled first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new SplashCountdownTimer(this, skipTime, 1000);
        countDownTimer.start();
    }

    /**
     * The close receiver is registered before click handling starts, so a close broadcast from the
     * landing page is caught.
     */
    final void clickAd() {
        registerCloseReceiver();
        AdClickHandler.handleClick(adInfo, null, new SplashAdLandingListener(this));
    }

    /**
     * Marks the countdown as ended for the close report made on detach, and hides the countdown
     * text.
     */
    public void finishCountdown() {
        closed = true;
        if (countdownText != null) {
            countdownText.setVisibility(GONE);
        }
    }

    /**
     * Order matters: bindAd sets adInfo and fullScreen, which inflateViews reads, and inflateViews
     * sets clickType and the views that bindClicks uses.
     */
    private void initialize(Context context, AdInfo adInfo, AdRequest adRequest) {
        this.context = context;
        bindAd(adInfo, adRequest);
        inflateViews();
        bindClicks();
    }

    /**
     * Sends tracking event 6 with the given play event type.
     */
    final void trackPlayEvent(String eventType) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("{PLAY_EVENT_TYPE}", eventType);
        adInfo.trackingEvent(6, params);
    }

    /**
     * Width and height come only from a SplashAdRequest; any other request leaves both at 0.
     */
    private void bindAd(AdInfo adInfo, AdRequest adRequest) {
        this.adInfo = adInfo;
        IApkDownloader downloadManager = ModuleRouter.getInstance().getService(IApkDownloader.class);
        if (downloadManager != null) {
            downloadManager.addTaskListener(downloadListener);
        }
        if (adRequest != null && adRequest instanceof SplashAdRequest) {
            SplashAdRequest request = (SplashAdRequest) adRequest;
            adWidth = request.getWidth();
            adHeight = request.getHeight();
        }
        exposureHelper = new ImpressionTracker(this.adInfo);
        position = new Sspservice.Position();
        position.adCount = 1;
        if (this.adInfo != null) {
            position.posId = this.adInfo.getPosId();
        }
        // Full screen means the screen height differs from the requested ad height: 2340 against
        // 1800 gives true, and an ad height of 0 also gives true on any nonzero screen.
        fullScreen = ScreenUtils.getScreenHeight(context) != adHeight;
    }

    /**
     * Only in full-screen mode: raises the given area's bottom margin to 35 dp for either layout
     * parent type, and the sign view's to 10 dp.
     */
    private void adjustBottomMargin(LinearLayout viewGroup) {
        // 全面屏适配，提升底部的间距
        if (viewGroup == null) return;
        if (fullScreen) {
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).bottomMargin = DensityUtils.dip2px(context, 35);
            } else if (layoutParams instanceof LayoutParams) {
                ((LayoutParams) layoutParams).bottomMargin = DensityUtils.dip2px(context, 35);
            }
            ViewGroup.LayoutParams signParams = signView.getLayoutParams();
            if (signParams instanceof LayoutParams) {
                ((LayoutParams) signParams).bottomMargin = DensityUtils.dip2px(context, 10);
            }
        }
    }

    public void destroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        ThreadUtils.cancelAll(null);
        if (videoView != null) {
            videoView.removeCallbacks(progressRunnable);
            videoView.setMediaPlayerListener(null);
            videoView.reset();
            videoView.release();
            // Nulling the view lets a later initVideoView create a new one and makes the null
            // checks elsewhere skip video work.
            videoView = null;
            videoContainer.removeAllViews();
        }
        // Pairs with registerCloseReceiver in clickAd; the download listener below pairs with
        // bindAd.
        unregisterReceiver();
        IApkDownloader downloadManager = ModuleRouter.getInstance().getService(IApkDownloader.class);
        if (downloadManager != null) {
            downloadManager.removeTaskListener(downloadListener);
        }
        Logger2.debug(TAG, "广告关闭");
    }

    /**
     * The click runnable is posted before tracking, so a tracking failure, which is only logged,
     * does not stop it.
     */
    private void trackClick(Map<String, Object> params) {
        ThreadUtils.post(new SplashAdClickRunnable(this));
        try {
            adInfo.trackingEvent(2, params);
            Reporter.reportEvent("NewSplashAD", adInfo.getRequestId(),
                    "click_ad", 0, "", "",
                    0, "", "success", position, 0);
        } catch (Exception e) {
            Logger2.error(TAG, "ad click:" + e.getMessage());
        }
    }

    /**
     * Tags the click as ad_click in tap mode or swipeup in swipe mode, along with the delivery
     * type given by the caller.
     */
    void handleClick(String deliveryType) {
        Map<String, Object> params = new HashMap<>(2);
        if (clickType == 0) {
            Logger2.info(TAG, "ad click");
            params.put("{CLICK_EVENT_TYPE}", "ad_click");
        } else {
            Logger2.info(TAG, "ad swipe up");
            params.put("{CLICK_EVENT_TYPE}", "swipeup");
        }
        params.put("{DELIVERY_TYPE}", deliveryType);
        trackClick(params);
    }

    /**
     * An expired ad reports nothing, and splashAdListener does not get onAdShow. Otherwise it
     * sends tracking event 1 with the given size, starts the impression tracker and reports
     * show_success.
     */
    protected void reportExposureEvent(int width, int height) {
        if (isAdExpired()) {
            Logger2.warn(TAG, "doReportExposureEvent, expire");
            return;
        }
        Map<String, Object> params = new HashMap<>(4);
        params.put("{IMP_EVENT_TYPE}", "ad_imp");
        params.put("{AD_WIDTH}", width);
        params.put("{AD_HEIGHT}", height);
        adInfo.trackingEvent(1, params);
        exposureHelper.observe(0L, new SplashExposureCallback(this));
        Reporter.reportEvent("NewSplashAD", adInfo.getRequestId(),
                "show_success", 0, "", "",
                0, "", "success", position, 0);
        if (splashAdListener != null) {
            splashAdListener.onAdShow();
        }
    }

}
