/*
 * Runs a full-screen rewarded video ad. It reads the ad's video data and intent extras, then plays
 * the creative from a cached local file or streams it online. It runs a skip countdown, grants the
 * reward once, and switches to a web or native end card when the video phase ends. Lifecycle
 * callbacks pause and resume the player and the countdown together, except while the exit dialog
 * is open or keepPlaying is set. Every RewardAd.RewardAdListener callback is forwarded to the
 * listener from RewardAdListenerHolder through mainHandler, and several are also sent to Reporter
 * or adInfo tracking. onCreate runs parseAdInfo before initViews and loadCoverAndStart, because
 * template, duration, URL and mute state come from it.
 */
package com.tencent.klevin.ads.view;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdVideoInfo;
import com.tencent.klevin.ads.widget.BottomAdCard;
import com.tencent.klevin.ads.widget.CloseDialog;
import com.tencent.klevin.ads.widget.EndcardView;
import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.download.engine.DownloadError;
import com.tencent.klevin.core.download.DownloadListener;
import com.tencent.klevin.core.download.DownloadManager;
import com.tencent.klevin.lib.image.CacheControl;
import com.tencent.klevin.lib.image.ImageLoader;
import com.tencent.klevin.core.report.Reporter;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.core.action.AdClickHandler;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.core.reward.RewardAdListenerHolder;
import com.tencent.klevin.internal.video.OnlineVideoManager;
import com.tencent.klevin.utils.ClickUtils;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.ScreenUtils;
import com.tencent.klevin.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardAdActivity extends BaseActivity implements RewardAd.RewardAdListener {

    TextView tipText;
    TextView countdownText;
    /**
     * Created by startSkipCountdown and cancelled by pauseVideo and onDestroy, so at most one
     * countdown runs at a time.
     */
    CountDownTimer skipCountdown;
    View loadingView;
    ImageView coverImage;
    private ImageView soundButton;
    ImageView closeButton;
    private FrameLayout videoContainer;
    private com.tencent.klevin.ads.widget.AdEndCard activeEndCard;
    private com.tencent.klevin.ads.widget.WebEndCardView webEndCard;
    private EndcardView nativeEndCard;
    private RelativeLayout toolbarLayout;
    private RelativeLayout rootLayout;
    private BottomAdCard endCardPopup;
    KlevinAdTextureVideoView videoView;
    RewardAd.RewardAdListener rewardListener;
    private EndCardListener endCardListener;
    private String videoUrl;
    /**
     * Video length in milliseconds. It stays at 3000 when adInfo has no video info, and it drives
     * the reward time, the skip point and the first countdown length.
     */
    long videoDuration = 3000;
    /**
     * 1 means sound on and 0 means muted. The autoMute extra sets 0, and toggleMute flips the
     * value.
     */
    int volumeState = 1;
    boolean playbackFinished = false;
    /**
     * Lets startSkipCountdown ignore repeated resumes while a timer is live. Only
     * cancelSkipCountdown clears it.
     */
    private boolean skipCountdownRunning = false;
    boolean playerPrepared = false;
    /**
     * Set in startVideoPlayback and cleared by retryPlayFromLocal. It decides whether a play error
     * retries from disk and which progress counter is reported.
     */
    boolean isOnlinePlayback;
    /**
     * Player position in milliseconds, reported for local playback. Online playback reports
     * playedMillis instead, which startPlaybackTimer resets to zero.
     */
    int playProgressMillis = 0;
    int remainingSeconds;
    int playedMillis;
    int endCardPlayDuration;
    /**
     * Set by onAdClosed so that a download completing late no longer switches playback to the
     * local file.
     */
    boolean adClosed = false;
    /**
     * Set by onAdError so that pauseVideo leaves the failed player untouched.
     */
    private boolean adError = false;
    private boolean keepPlaying;
    /**
     * 102 selects a portrait layout in initViews and a top toolbar margin in onFullScreenChanged.
     * Any other value gives landscape.
     */
    private long templateId = 102;

    /**
     * Seconds of viewing needed for the reward. 0 from the intent means the whole video, as
     * computeRewardDuration resolves it.
     */
    int rewardDurationSeconds = 0;
    int rewardSecondsLeft;
    /**
     * Makes grantReward call onReward at most once per activity.
     */
    private boolean rewardSent;
    /**
     * Default 5, replaced in parseAdInfo by the adRewardTrigger extra and sent as
     * {AD_REWARD_TRIGGER} with video and end card impressions.
     */
    protected int rewardTrigger = 5;

    private CloseDialog exitDialog;
    private Timer playbackTimer;
    /**
     * Counts consecutive updateLoadingState(true) calls; a false call resets it.
     */
    private int loadingCheckCount;

    private BroadcastReceiver closeReceiver;
    /**
     * The same instance is added in onCreate and removed in onDestroy against the creative URL, so
     * it is held in a final field.
     */
    private final CreativeDownloadListener creativeDownloadListener = new CreativeDownloadListener();
    /**
     * Registered with the APK downloader in parseAdInfo and removed again in onDestroy.
     */
    private final ApkTaskListener downloadCallback = new RewardDownloadListener(this);
    long videoStartMillis = 0;
    boolean firstFrameReported = false;
    /**
     * Taken right after play_media_start is reported. onAdShow and retryPlayFromLocal report the
     * milliseconds elapsed since then.
     */
    long playStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure in setup, such as a null adInfo reaching loadCoverAndStart, is caught here
        // and passed to KlevinManager.reportException instead of propagating.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.klevin_reward_activity_ad);
            // The host listener is read before any ad callback can fire; onDestroy clears the
            // holder again.
            rewardListener = RewardAdListenerHolder.getListener();
            parseAdInfo();
            initViews();
            loadCoverAndStart();
            // Watching the creative download lets an online play switch to the local file once it
            // is complete.
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getCreativeUrl())) {
                DownloadManager.getInstance().addListener(adInfo.getCreativeUrl(), creativeDownloadListener);
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            RewardAdListenerHolder.clearListener();
            if (skipCountdown != null) {
                skipCountdown.cancel();
            }
            if (endCardPopup != null) {
                endCardPopup.dismiss();
            }
            // The player is reset, released and the field nulled, so later checks in pauseVideo
            // and playLocalIfDownloaded see no player.
            if (videoView != null) {
                videoView.reset();
                videoView.release();
                videoView.setMediaPlayerListener(null);
                videoView = null;
                videoContainer.removeAllViews();
            }
            if (activeEndCard != null) {
                activeEndCard.destroy();
                activeEndCard = null;
            }
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getCreativeUrl())) {
                DownloadManager.getInstance().removeListener(adInfo.getCreativeUrl(), creativeDownloadListener);
            }
            // The progress Timer runs on its own thread and keeps firing until it is cancelled.
            cancelPlaybackTimer();
            unregisterCloseReceiver();
            // Undoes the task listener registration made in parseAdInfo.
            IApkDownloader bridge = ModuleRouter.getInstance().getService(IApkDownloader.class);
            if (bridge != null) {
                bridge.removeTaskListener(downloadCallback);
            }
            Logger2.verbose("KLEVINSDK_rewardAd", "广告关闭");
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            // While the exit dialog is showing, the lifecycle neither pauses nor resumes, so the
            // dialog's buttons decide. keepPlaying bypasses both paths.
            if (!keepPlaying && (exitDialog == null || !exitDialog.isShowing())) {
                pauseVideo();
            }
            super.onPause();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (endCardPopup != null) {
                endCardPopup.update();
            }
            if (!keepPlaying && (exitDialog == null || !exitDialog.isShowing())) {
                resumeVideo();
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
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
    protected void onStop() {
        try {
            super.onStop();
            // Sends the current local position on every stop, with 0 as the first argument.
            impressionTracker.reportProgress(0L, playProgressMillis);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Resume video playback for the activity lifecycle.
     */
    final void resumeVideo() {
        // After playback ends, resuming never restarts the video. It only makes sure the end card
        // is visible.
        if (playbackFinished && videoView != null && playerPrepared) {
            if (!isEndCardShown()) {
                showEndCard();
            }
            return;
        }
        if (videoView != null && playerPrepared) {
            Logger2.debug("KLEVINSDK_rewardAd", "reStartVideo curTime:" + playProgressMillis);
            videoView.start();
        }
        // The countdown restarts from the time left. For example, a 15000 ms video at 6000 ms
        // gives a 9000 ms countdown. It runs even before the player is prepared, and it is ignored
        // if a countdown is already running.
        startSkipCountdown(videoDuration - playProgressMillis);
    }

    /**
     * Pause the player and the skip countdown.
     */
    final void pauseVideo() {
        // The player is left alone after an error or the end of playback; the countdown is always
        // cancelled.
        if (!adError && videoView != null && !playbackFinished) {
            Logger2.debug("KLEVINSDK_rewardAd", "pauseVideo");
            videoView.pause();
        }
        cancelSkipCountdown();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The popup is laid out only after the player is prepared and the window has focus. Once
        // showEndCard nulls the popup, this does nothing.
        if (hasFocus && playerPrepared) {
            showEndCardPopup();
        }
    }

    @Override
    public void onVideoComplete() {
        Logger2.info("KLEVINSDK_rewardAd", "视频播放完毕");
        // Posting to mainHandler runs the host callback on that handler's thread, whatever thread
        // reported the completion.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onVideoComplete();
                }
            }
        });
    }

    @Override
    public void onReward() {
        Logger2.info("KLEVINSDK_rewardAd", "send reward");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onReward();
                }
            }
        });
        try {
            // A play tracking event goes first. Then did_reward carries rewardTime set to
            // rewardDurationSeconds, for example {"rewardTime":15}.
            trackPlayEvent("ad_apk_play_reward");
            String rewardJson = "";
            try {
                JSONObject json = new JSONObject();
                json.put("rewardTime", rewardDurationSeconds);
                rewardJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A null adInfo throws here; the outer catch only logs it, and the host reward
            // callback has already been posted.
            Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "did_reward", 0, "", rewardJson, 0, "",
                            "success", position, 0);
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_rewardAd", "ad reward:" + e.getMessage());
        }
    }

    @Override
    public void onAdShow() {
        Logger2.info("KLEVINSDK_rewardAd", "ad show");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdShow();
                }
            }
        });

        try {
            // Impression tracking uses event type 1 with ad_imp here. showEndCard uses the same
            // type with endcard_imp.
            Map<String, Object> segment = new HashMap<>(6);
            segment.put("{IMP_EVENT_TYPE}", "ad_imp");
            segment.put("{AD_REWARD_TRIGGER}", rewardTrigger);
            adInfo.trackingEvent(1, segment);
            impressionTracker.track(new DeliveryCallback(this));
            Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "show_success", 0,  "", "", 0, "", "success", position, 0);
            // The last argument is the latency in milliseconds from playStartTime to the show.
            Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "play_media_success", 0, "",
                            isOnlinePlayback ? "online" : "local", 0, "", "success", position,
                            (int) (System.currentTimeMillis() - playStartTime));
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_rewardAd", "ad show:" + e.getMessage());
        }
    }

    @Override
    public void onAdSkip() {
        Logger2.info("KLEVINSDK_rewardAd", "ad skip");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdSkip();
                }
            }
        });
        Map<String, Object> segment = new HashMap<>(3);
        // 2 when the skip happens over a visible end card, 1 when it happens during the video.
        segment.put("{SKIP_EVENT_TYPE}", isEndCardShown() ? 2 : 1);
        // For example, a 15000 ms video skipped at 6000 ms reports 9000.
        segment.put("{AD_VIDEO_REMAIN}", videoDuration - playProgressMillis);
        segment.put("{PLAY_DURATION}", isOnlinePlayback ? playedMillis : playProgressMillis);
        adInfo.trackingEvent(5, segment);
    }

    @Override
    public void onAdClick() {
        Logger2.info("KLEVINSDK_rewardAd", "ad click");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
            }
        });
        try {
            Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "click_ad", 0, "", "", 0, "", "success", position, 0);
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_rewardAd", "ad click:" + e.getMessage());
        }
    }

    @Override
    public void onAdClosed() {
        // Set before the host is notified, so a download that completes afterwards cannot restart
        // playback.
        adClosed = true;
        Logger2.info("KLEVINSDK_rewardAd", "ad close");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdClosed();
                }
            }
        });
    }

    @Override
    public void onAdDetailClosed(final int index) {
        Logger2.info("KLEVINSDK_rewardAd", "ad detail closed, interaction type: " + index);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdDetailClosed(index);
                }
            }
        });
    }

    @Override
    public void onAdError(final int code, final String message) {
        adError = true;
        Logger2.info("KLEVINSDK_rewardAd", "ad error: " + code + ", " + message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdError(code, message);
                }
            }
        });
        // closeAndFinish posts onAdClosed after the error and finishes. Both are posted to the
        // same handler, so the host sees onAdError before onAdClosed.
        closeAndFinish();
    }

    // ------------------------------------------------------------------
    // Playback progress reporting
    // ------------------------------------------------------------------

    final void startPlaybackTimer() {
        // Only online playback is polled. A second call while a timer exists keeps that timer and
        // does not reset playedMillis.
        if (!isOnlinePlayback) {
            return;
        }
        if (playbackTimer != null) {
            return;
        }
        playedMillis = 0;
        playbackTimer = new Timer();
        // ProgressPollTask first runs after one second and then every second on the Timer's
        // background thread.
        playbackTimer.schedule(new ProgressPollTask(this), 1000, 1000);
    }

    final void cancelPlaybackTimer() {
        if (playbackTimer == null) {
            return;
        }
        playbackTimer.cancel();
        // Nulled so that a later startPlaybackTimer can create a fresh timer.
        playbackTimer = null;
    }

    /**
     * Stop the skip countdown.
     */
    private void cancelSkipCountdown() {
        if (skipCountdown != null) {
            skipCountdown.cancel();
            skipCountdownRunning = false;
        }
    }

    // ------------------------------------------------------------------
    // Reward and close
    // ------------------------------------------------------------------

    final void grantReward() {
        if (!rewardSent) {
            // The tip text changes before onReward runs; rewardSent is set only after it returns.
            tipText.setText("奖励已发放");
            onReward();
            rewardSent = true;
        }
    }

    final void skipAndFinish() {
        // The skip is tracked before onAdClosed is sent and the activity finishes.
        onAdSkip();
        closeAndFinish();
    }

    final void showExitDialog() {
        // The dialog is built once and reused on later close taps. Its two buttons hand control to
        // RewardAdHideListener and RewardAdResumeListener.
        if (exitDialog == null) {
            CloseDialog.Builder builder = new CloseDialog.Builder(this);
            builder.setTitle("确认退出");
            builder.setMessage("观看完整视频即可获得奖励\n确定要退出吗?\n");
            builder.setNegativeButton("放弃奖励退出", new RewardAdHideListener(this));
            builder.setPositiveButton("继续观看", new RewardAdResumeListener(this));
            exitDialog = builder.create();
        }
        exitDialog.show(this);
    }

    private void closeAndFinish() {
        onAdClosed();
        finish();
    }

    private void unregisterCloseReceiver() {
        // If nothing was registered, there is nothing to remove.
        if (closeReceiver == null) {
            return;
        }
        LocalBroadcastHelper.getInstance(this).unregisterReceiver(closeReceiver);
    }

    // ------------------------------------------------------------------
    // End card handling
    // ------------------------------------------------------------------

    final void showEndCard() {
        // The countdown, tip and sound controls belong to the video phase and are hidden for the
        // end card.
        countdownText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        soundButton.setVisibility(View.GONE);
        if (endCardPopup != null) {
            // Nulling the popup makes onResume, onWindowFocusChanged and showEndCardPopup skip it
            // from now on.
            endCardPopup.dismiss();
            endCardPopup = null;
        }
        if (activeEndCard != null) {
            activeEndCard.show();
        }
        // Raised after the end card is shown so the toolbar and close button stay above it and
        // remain tappable.
        toolbarLayout.bringToFront();
        closeButton.bringToFront();
        Map<String, Object> segment = new HashMap<>(5);
        segment.put("{IMP_EVENT_TYPE}", "endcard_imp");
        segment.put("{AD_REWARD_TRIGGER}", rewardTrigger);
        adInfo.trackingEvent(1, segment);
        Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "endcard_show_success", 0, "", "", 0, "", "success", position, 0);
        // Sends the position at the moment the end card appears.
        impressionTracker.reportProgress(0L, playProgressMillis);
    }

    private boolean isEndCardShown() {
        return activeEndCard != null && activeEndCard.isShowing();
    }

    /**
     * Retry playback from the downloaded local file after online playback failed.
     */
    final void retryPlayFromLocal() {
        Logger2.verbose("KLEVINSDK_rewardAd", "在线播放使用本地视频文件本地重试播放");
        // Cleared first, so if this retry also fails, handleLocalPlayError takes the local branch
        // and ends the ad instead of retrying again.
        isOnlinePlayback = false;
        videoView.setDataSource(adInfo.getCreativeLocalFile());
        videoView.start();
        Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "play_media_retry", 0,
                        "", "online", 0, "", "start", position, (int) (System.currentTimeMillis() - playStartTime));
    }

    /**
     * Handle a playback failure.
     */
    final void handleLocalPlayError() {
        if (isOnlinePlayback) {
            // An online failure with a cached file retries once from disk. Without a cached file,
            // it waits for CreativeDownloadListener.onCompleted to call playLocalIfDownloaded.
            if (FileUtils.exists(adInfo.getCreativeLocalFile())) {
                retryPlayFromLocal();
            } else {
                Logger2.error("KLEVINSDK_rewardAd", "在线播放失败，等待超时或者视频下载完成回调");
            }
        } else {
            Logger2.error("KLEVINSDK_rewardAd", "本地播放失败，回调错误");
            // A local failure is final. The spinner is hidden and AD_VIDEO_PLAY_ERROR is reported,
            // and onAdError also closes the activity.
            loadingView.setVisibility(View.GONE);
            ExpressErrorCode errorCode = ExpressErrorCode.AD_VIDEO_PLAY_ERROR;
            onAdError(errorCode.code, errorCode.message);
        }
    }

    /**
     * Try to continue playback from a local file after the video download completes.
     */
    private void playLocalIfDownloaded() {
        // Acts only while streaming, before the player was ever prepared, with the ad still open
        // and a view present. A download that finishes after online playback has started changes
        // nothing.
        if (isOnlinePlayback && !playerPrepared && !adClosed && videoView != null) {
            Logger2.verbose("KLEVINSDK_rewardAd", "视频文件下载完成，优先本地播放");
            ThreadUtils.runOnUiThread(new LocalPlaybackRunnable(this));
        }
    }

    /**
     * Show the cover image and start playback on entry.
     */
    private void loadCoverAndStart() {
            // The cover loads only when the video info has a non-empty cover URL. It bypasses the
            // memory cache for both reading and storing and decodes as RGB_565, 2 bytes per pixel.
            // The spinner is hidden as soon as the cover is requested.
            if (adInfo.getVideoInfo() != null && adInfo.getVideoInfo().getCoverInfo() != null) {
                AdVideoInfo.CoverInfo coverInfo = adInfo.getVideoInfo().getCoverInfo();
                String coverUrl = null;
                if (coverInfo != null) {
                    coverUrl = coverInfo.getUrl();
                }
                if (!TextUtils.isEmpty(coverUrl)) {
                    ImageLoader.get().load(coverUrl).memoryPolicy(CacheControl.NO_CACHE, CacheControl.NO_STORE).config(Bitmap.Config.RGB_565).into(coverImage);
                    loadingView.setVisibility(View.GONE);
                }
            }
        // Playback starts first. Then the reward time is clamped against videoDuration, and the
        // countdown runs for the full length.
        startVideoPlayback();
        computeRewardDuration();
        startSkipCountdown(videoDuration);
    }

    final void showEndCardPopup() {
        // Layout runs only while the popup is hidden, so repeated focus gains do not lay out a
        // popup that is already visible.
        if (endCardPopup != null && !endCardPopup.isShowing()) {
            endCardPopup.layoutByTemplate(templateId);
        }
    }

    /**
     * Switches to the local file once the creative download completes.
     */
    private class CreativeDownloadListener implements DownloadListener {
        @Override
        public void onStarted() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onCanceled(boolean isHijack) {
        }

        @Override
        public void onFailed(DownloadError error, boolean isHijack) {
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnected(long totalSize, boolean isSupportRange) {
        }

        @Override
        public void onProgress(long downloadSize, long totalSize, int uiMode) {
        }

        @Override
        public void onCompleted(boolean isHijack) {
            // Switching happens only if the file actually exists. Otherwise online playback
            // continues unchanged.
            File file = new File(adInfo.getCreativeLocalFile());
            if (file.exists()) {
                playLocalIfDownloaded();
            }
        }
    }

    /**
     * Callbacks from the end card views.
     */
    private class EndCardListener implements com.tencent.klevin.ads.widget.AdEndCard.Listener {

        @Override
        public void onClose() {
        }

        @Override
        public void onClick() {
            // An end card click takes the same path as onEndCardClick, including its fast-click
            // filter.
            onEndCardClick();
        }

        @Override
        public void onRenderSuccess(com.tencent.klevin.ads.widget.AdEndCard endCardView) {
            // Once the web card has rendered, the native fallback is no longer needed and is
            // destroyed. Because nativeEndCard is then null, a later web failure has nothing to
            // fall back to.
            if (webEndCard != null && endCardView == webEndCard) {
                nativeEndCard.setListener(null);
                nativeEndCard.hide();
                nativeEndCard.destroy();
                nativeEndCard = null;
                Logger2.info("KLEVINSDK_rewardAd", "web endcard render success, hide native endcard");
            }
        }

        @Override
        public void onRenderFailed(com.tencent.klevin.ads.widget.AdEndCard endCardView, int errorCode, String msg) {
            // If the web card fails, it is discarded, and the native card, when still present,
            // becomes active with this listener attached.
            if (webEndCard != null && endCardView == webEndCard) {
                webEndCard.hide();
                webEndCard.destroy();
                webEndCard = null;
                if (nativeEndCard != null) {
                    nativeEndCard.setListener(endCardListener);
                    activeEndCard = nativeEndCard;
                    Logger2.info("KLEVINSDK_rewardAd", "web endcard render failed, use native endcard");
                }
            }
        }
    }

    private void parseAdInfo() {
        // Without video info, the template, duration and URL keep their defaults, and the APK
        // listener is not registered.
        if (adInfo != null && adInfo.getVideoInfo() != null) {
            templateId = adInfo.getTemplate();
            videoDuration = adInfo.getVideoInfo().getDuration();
            videoUrl = adInfo.getVideoInfo().getUrl();
            IApkDownloader bridge = ModuleRouter.getInstance().getService(IApkDownloader.class);
            if (bridge != null) {
                bridge.addTaskListener(downloadCallback);
            }
        }
        // The intent extras are read in every case. Missing extras give trigger 5, reward duration
        // 0 and, with autoMute false, volumeState 1.
        rewardTrigger = getIntent().getIntExtra("adRewardTrigger", 5);
        rewardDurationSeconds = getIntent().getIntExtra("adRewardDuration", 0);
        volumeState = getIntent().getBooleanExtra("autoMute", false) ? 0 : 1;
    }

    private void initEndCard() {
        endCardListener = new EndCardListener();
        // The native card is always built so it can serve as the fallback for the web card.
        nativeEndCard = new EndcardView(this);
        nativeEndCard.bindAdInfo(adInfo);
        ConfigService config =
                ModuleRouter.getInstance().getService(ConfigService.class);
        // A web card is tried only when ConfigService exists and endCard_web_enable is true. If
        // load returns false, the native card is used at once.
        if (config != null && config.getBoolean("endCard_web_enable")) {
            FrameLayout container = findViewById(R.id.klevin_reward_endcard_container);
            webEndCard = new com.tencent.klevin.ads.widget.WebEndCardView(this,
                    container, adInfo.getPosId(), position);
            if (webEndCard.load(adInfo)) {
                nativeEndCard.hide();
                activeEndCard = webEndCard;
            } else {
                webEndCard.destroy();
                webEndCard = null;
                activeEndCard = nativeEndCard;
            }
        } else {
            activeEndCard = nativeEndCard;
        }
        // Whichever card is active starts hidden until showEndCard. Only that card gets the
        // listener here; the native card receives one later only if the web card fails.
        activeEndCard.hide();
        activeEndCard.setListener(endCardListener);
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new RewardAdButtonClickListener(this));
        soundButton.setOnClickListener(new RewardAdSoundClickListener(this));
    }

    private void computeRewardDuration() {
        // Clamps to whole video seconds. With 15000 ms, a requested 0 or 20 becomes 15 while 10
        // stays 10; 15900 ms also gives 15, because the division truncates.
        if (rewardDurationSeconds <= 0 || rewardDurationSeconds >= (int) (videoDuration / 1000)) {
            rewardDurationSeconds = (int) (videoDuration / 1000);
        }
        // The seconds-left counter starts at the full reward time.
        rewardSecondsLeft = rewardDurationSeconds;
    }

    private void createVideoView() {
        // The view is created once with the application context and kept for the activity's life.
        if (videoView == null) {
            videoView = new KlevinAdTextureVideoView(getApplicationContext());
            videoView.setAdInfo(adInfo);
            videoView.setReportModule("EncourageAD");
            if (adInfo != null && adInfo.getVideoInfo() != null) {
                AdVideoInfo videoInfo = adInfo.getVideoInfo();
                videoView.setVideoSize(videoInfo.getWidth(), videoInfo.getHeight());
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoContainer.addView(videoView, lp);
        }
        // Listeners are replaced on every call, including when an existing view is reused.
        videoView.setMediaPlayerListener(new RewardVideoListener(this));
        videoView.setOnInfoListener(new RewardFirstFrameListener(this));
    }

    private void initViews() {
        // Needs templateId from parseAdInfo, which onCreate runs first.
        if (templateId == 102) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        toolbarLayout = findViewById(R.id.klevin_reward_toolbar);
        countdownText = findViewById(R.id.klevin_tv_countdown);
        tipText = findViewById(R.id.klevin_tv_tip);
        coverImage = findViewById(R.id.klevin_iv_image_bg);
        soundButton = findViewById(R.id.klevin_iv_sound);
        closeButton = findViewById(R.id.klevin_ad_iv_close);
        videoContainer = findViewById(R.id.klevin_vv_video_container);
        loadingView = findViewById(R.id.klevin_bar_loading);
        rootLayout = findViewById(R.id.klevin_rl_reward_ad_root);
        // The popup is built here and later dismissed and dropped by showEndCard.
        endCardPopup = new BottomAdCard(rootLayout, adInfo, this, new RewardAdBottomCardListener(this));
        // The icon follows volumeState from parseAdInfo: 0 shows klevin_mute_on, and 1 shows
        // klevin_mute_off.
        if (volumeState == 0) {
            soundButton.setImageResource(R.mipmap.klevin_mute_on);
        } else {
            soundButton.setImageResource(R.mipmap.klevin_mute_off);
        }
        bindClickListeners();
        initEndCard();
        registerCloseReceiver();
    }

    private void registerCloseReceiver() {
        // A second call does nothing, so the receiver is registered at most once.
        if (closeReceiver != null) {
            return;
        }
        closeReceiver = new RewardAdReceiver(this);

        // Listens on the local broadcast helper for this close action, with RewardAdReceiver
        // handling it. onDestroy unregisters it.
        LocalBroadcastHelper.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(
                        "com.tencent.klevin.ads.view.LandingPageActivity.ACTION_CLOSE"));

    }

    private void startVideoPlayback() {
            videoContainer.setVisibility(View.VISIBLE);
            createVideoView();
            soundButton.setVisibility(View.VISIBLE);
        // The cached file is used only when videoUrl is non-empty and the file exists. Otherwise
        // the view is attached to OnlineVideoManager with videoUrl and streams.
        if (!TextUtils.isEmpty(videoUrl) && FileUtils.exists(adInfo.getCreativeLocalFile())) {
            videoView.setDataSource(adInfo.getCreativeLocalFile());
            isOnlinePlayback = false;
        } else {
            OnlineVideoManager.getInstance().attach(videoView, videoUrl);
            videoView.setPlayOnline(true);
            isOnlinePlayback = true;
        }
        Logger2.verbose("KLEVINSDK_rewardAd", "视频在线播放地址：" + videoUrl);
        // Playback starts at once in both modes, and play_media_start records which mode was
        // chosen.
        videoView.start();
        videoStartMillis = System.currentTimeMillis();
        Reporter.reportEvent("EncourageAD", adInfo != null ? adInfo.getRequestId() : "", "play_media_start", 0, "",
                        isOnlinePlayback ? "online" : "local", 0, "", "start", position, 0);
        playStartTime = System.currentTimeMillis();
    }

    private void trackPlayEvent(String event) {
        Map<String, Object> segment = new HashMap<>(1);
        segment.put("{PLAY_EVENT_TYPE}", event);
        // Play events use tracking event type 6.
        adInfo.trackingEvent(6, segment);
    }

    final void trackEndCardClick(String deliveryType, boolean fromEndCard) {
        Map<String, Object> segment = new HashMap<>(2);
        segment.put("{CLICK_EVENT_TYPE}", "endcard_click");
        // Clicks on the end card report endCardPlayDuration instead of the live progress.
        if (fromEndCard) {
            segment.put("{PLAY_DURATION}", endCardPlayDuration);
        } else {
            // Otherwise, the live counter for the current playback mode is reported.
            segment.put("{PLAY_DURATION}", isOnlinePlayback ? playedMillis : playProgressMillis);
        }
        segment.put("{DELIVERY_TYPE}", deliveryType);
        // End card clicks use tracking event type 2.
        adInfo.trackingEvent(2, segment);
    }

    private void applyVolume(int volume) {
        updateVideoVolume(volume);
    }

    /**
     * Update the player volume.
     */
    void updateVideoVolume(int volume) {
        try {
            if (videoView != null) {
                // Only 0 and 1 change the player; any other value leaves it as it is.
                if (volume == 0) {
                    videoView.mute();
                } else if (volume == 1) {
                    videoView.unmute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("KLEVINSDK_rewardAd", "updateVolume：" + e.getMessage());
        }
    }

    final void toggleMute(int state) {
        try {
            Logger2.verbose("KLEVINSDK_rewardAd", "set volume:" + state);
            // state is the current state. 0, meaning muted, switches to sound on with the
            // klevin_mute_off icon; anything else switches to muted.
            if (state == 0) {
                soundButton.setImageResource(R.mipmap.klevin_mute_off);
                volumeState = 1;
                updateVideoVolume(volumeState);
            } else {
                soundButton.setImageResource(R.mipmap.klevin_mute_on);
                volumeState = 0;
                updateVideoVolume(volumeState);
            }
            Logger2.verbose("KLEVINSDK_rewardAd", "next volume " + volumeState);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("KLEVINSDK_rewardAd", "updateVolume：" + e.getMessage());
        }
    }

    private void startSkipCountdown(final long remainingMillis) {
        // Only one countdown runs at a time. remainingMillis sets only its length; the skip point
        // comes from the full duration.
        if (skipCountdownRunning) {
            return;
        }
        // the skip point is always derived from the full video duration
        int skipSeconds = calculateSkipSeconds(videoDuration);
        Logger2.verbose("KLEVINSDK_rewardAd", "duration=" + videoDuration + ", skip=" + skipSeconds);
        // Ticks every 1000 ms, and skipSeconds is passed to RewardCountDownTimer.
        skipCountdown = new RewardCountDownTimer(this, remainingMillis, 1000, skipSeconds);
        skipCountdown.start();
        skipCountdownRunning = true;
    }

    @Override
    protected boolean usesImmersiveMode() {
        return true;
    }

    @Override
    protected void onFullScreenChanged(boolean isFullScreen) {
        // Applies only when entering full screen; the margins are not reset on leaving it.
        if (isFullScreen && toolbarLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            // Portrait pushes the toolbar below the status bar. Landscape insets both sides by the
            // status bar height.
            if (templateId == 102) {
                params.topMargin = statusBarHeight;
            } else {
                params.leftMargin = statusBarHeight;
                params.rightMargin = statusBarHeight;
            }
            toolbarLayout.setLayoutParams(params);
        }
    }

    void updateLoadingState(final boolean fromPosition) {
        if (fromPosition) {
            // Two true calls in a row give a count of 2, which shows the spinner; one false call
            // resets the count to 0 and hides it.
            loadingCheckCount += 1;
        } else {
            loadingCheckCount = 0;
        }
        boolean visible = loadingView.getVisibility() == View.VISIBLE;
        boolean shouldShow = loadingCheckCount >= 2;
        // A UI update is posted only when the wanted visibility differs from the current one.
        if (shouldShow != visible) {
            ThreadUtils.runOnUiThread(new VisibilityRunnable(this, shouldShow));
        }
    }

    private int calculateSkipSeconds(long duration) {
        ConfigService config = ModuleRouter.getInstance().getService(ConfigService.class);
        // The config value is read with the ad's template as its second argument.
        int skipDelaySec = 0;
        if (config != null) {
            skipDelaySec = config.getInt("skip_show_time", adInfo.getTemplate());
        }
        // For example, a 15000 ms video with a config value of 5 gives 15 - 5 - 1 = 9. Without
        // ConfigService the result is 14.
        return (int) (duration / 1000) - skipDelaySec - 1;
    }

    /**
     * Handle a click on the end card.
     */
    public void onEndCardClick() {
        // Rapid repeat taps are dropped before any callback or report.
        if (ClickUtils.isFastClick()) {
            return;
        }
        Logger2.info("KLEVINSDK_rewardAd", "endcard click");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onAdClick();
                }
            }
        });
        try {
            Reporter.reportEvent("EncourageAD", adInfo.getRequestId(), "click_ad", 0, "", "", 0, "", "success", position, 0);
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_rewardAd", "ad endcard click:" + e.getMessage());
        }
        // After click_ad is reported, the click is handed to AdClickHandler with a
        // RewardAdClickListener for its results.
        AdClickHandler.handleClick(adInfo, null, new RewardAdClickListener(this));
    }
}
