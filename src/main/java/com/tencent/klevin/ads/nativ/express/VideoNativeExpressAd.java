/*
 * Video version of the template ad. It adds close and mute buttons to the container, fills the
 * HTML template from the video cover and card info, and drives an ExpressVideoPlayer taken from
 * the template view. Loading reaches onAdLoaded, which checks the cached file, gives its path to
 * the player and posts a RenderTask. attachControlPanel hooks the player to this object:
 * fullscreen changes stop and restart the exposure timer, playback events reach the video listener
 * through VideoPlaybackForwarder, and a control state decides what clicks, visibility changes and
 * completion do.
 */
package com.tencent.klevin.ads.nativ.express;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.bean.AdVideoInfo;
import com.tencent.klevin.ads.nativ.view.VideoViewManager;
import com.tencent.klevin.ads.widget.express.ExpressVideoHost;
import com.tencent.klevin.ads.widget.express.ExpressVideoPlayer;
import com.tencent.klevin.ads.widget.video.MediaPlayerControl;
import com.tencent.klevin.core.action.AdClickHandler;
import com.tencent.klevin.internal.action.AdClickChecker;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.core.report.TemplateFiller;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.DensityUtils;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.NetworkUtils;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.ThreadUtils;
import com.tencent.klevin.utils.ViewVisibilityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Video variant of the template ad. It also answers the player's auto-play queries through
 * AutoPlayProvider.
 */
public class VideoNativeExpressAd extends ExpressTemplateAd
        implements ExpressVideoPlayer.AutoPlayProvider {
    private VideoPlaybackForwarder videoEventForwarder;
    ExpressAdCallback.VideoCallback videoListener;
    /**
     * Chosen once in the constructor and given to the player in attachControlPanel. release sets
     * it to null, and a later attach then registers no state listener.
     */
    private ControlStateBase controlState;
    /**
     * Path of the cached video. It is set only when the file exists, and playVideoIfVisible does
     * nothing while it is empty.
     */
    private String loadedFile;
    boolean started = false;
    /**
     * Set by onLoadFinished; playVideoIfVisible also requires it to be true before it calls play.
     */
    private boolean playPending;
    private BroadcastReceiver detailCloseReceiver;
    private ImageView muteButton;
    private boolean autoPlay;
    /**
     * Read only by initControlState. The field initializer runs after the super constructor
     * returns and before initControlState, so the state is chosen with the value 1.
     */
    private int autoPlayPolicy = 1;

    public VideoNativeExpressAd(FrameLayout frameLayout, AdInfo adInfo, Sspservice.Position position) {
        super(frameLayout, adInfo, position);
        initControlState();
    }

    /**
     * Maps the policy to a control state: 2 opens the detail page on every player event, 3 toggles
     * play and pause, and any other value, 1 included, runs resumeAfterClick for every event.
     */
    private void initControlState() {
        switch (autoPlayPolicy) {
            case 2:
                controlState = new DetailOpenState();
                break;
            case 3:
                controlState = new PlayToggleState();
                break;
            default:
                controlState = new ResumeState();
        }
    }

    /**
     * Flips the player's mute flag when a player exists. The icon is refreshed even without a
     * player, and then it follows the inherited muted flag through isMuted.
     */
    final void toggleMute() {
        ExpressVideoPlayer videoPlayer = getVideoController();
        if (videoPlayer != null) {
            if (videoPlayer.isMute()) {
                videoPlayer.setMute(false);
            } else {
                videoPlayer.setMute(true);
            }
        }
        updateMuteIcon();
    }

    /**
     * The player lives in the template view, so this returns null until templateView is set and
     * whenever the host has no player; every caller checks for null.
     */
    private ExpressVideoPlayer getVideoController() {
        ExpressVideoHost host = templateView;
        return host != null ? host.getVideoPlayer() : null;
    }

    private void openDetailPage() {
        AdClickHandler.handleClick(adInfo, null, new ClickTrackingCallback(this));
        onDetailPageOpened();
    }

    @Override
    protected String getTemplateUrl() {
        return FileUtils.getAssetPath(SdkEnvironment.getInstance().getContext(), "klevin/nativeexpress/index.html");
    }

    /**
     * Both sizes are in px, read from the container. They are 0 when there is no container or
     * before it has been laid out.
     */
    @Override
    protected int getAdHeight() {
        return container != null ? container.getHeight() : 0;
    }

    @Override
    protected int getAdWidth() {
        return container != null ? container.getWidth() : 0;
    }

    /**
     * Returns 0 when no player exists; ProgressReporter passes this value to the visibility
     * helper.
     */
    @Override
    protected long getVideoDuration() {
        ExpressVideoPlayer videoPlayer = getVideoController();
        return videoPlayer != null ? videoPlayer.getDuration() : 0;
    }

    /**
     * The mute button is added after the inherited attach step whatever that step returns, and its
     * result is passed through unchanged.
     */
    @Override
    public boolean onRenderAttached() {
        boolean result = super.onRenderAttached();
        // 为视频加载静音按钮
        addMuteButton();
        return result;
    }

    /**
     * Places a 24dp close icon at the top-left with 8dp margins, in the corner opposite the mute
     * button. bringToFront keeps it above children that were added earlier.
     */
    @Override
    protected void addCloseButton() {
        closeView = new ImageView(container.getContext());
        int size = DensityUtils.dp2px(container.getContext(), 24);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.topMargin = DensityUtils.dp2px(container.getContext(), 8);
        params.leftMargin = DensityUtils.dp2px(container.getContext(), 8);
        closeView.setImageResource(R.mipmap.klevin_nativeexpress_close);
        closeView.setOnClickListener(new CloseClickListener(this));
        container.addView(closeView, params);
        closeView.bringToFront();
    }

    @Override
    protected void onReleaseRequested() {
        dismiss();
    }

    /**
     * Sets the icon from isMuted before adding the 24dp button at the top-right with 8dp margins.
     */
    private void addMuteButton() {
        muteButton = new ImageView(container.getContext());
        muteButton.setVisibility(View.VISIBLE);
        int btnSize = DensityUtils.dp2px(container.getContext(), 24);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnSize, btnSize);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.topMargin = DensityUtils.dp2px(container.getContext(), 8);
        params.rightMargin = DensityUtils.dp2px(container.getContext(), 8);
        muteButton.setOnClickListener(new MuteClickListener(this));
        updateMuteIcon();
        container.addView(muteButton, params);
    }

    private void updateMuteIcon() {
        boolean muted = isMuted();
        if (muteButton != null) {
            muteButton.setImageResource(muted ? R.mipmap.klevin_mute_on : R.mipmap.klevin_mute_off);
        }
    }

    public boolean isMuted() {
        ExpressVideoPlayer videoPlayer = getVideoController();
        // Falls back to the inherited muted flag until a player exists.
        return videoPlayer != null ? videoPlayer.isMute() : muted;
    }

    @Override
    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * The inherited handling runs first. A missing file only shows AD_FILE_NOT_EXIST on the
     * player, if there is one, and nothing is rendered. An existing file is remembered for
     * playVideoIfVisible, given to the player and rendered by a posted RenderTask.
     */
    @Override
    protected void onAdLoaded(String url) {
        super.onAdLoaded(url);
        ExpressVideoPlayer videoPlayer = getVideoController();
        if (!FileUtils.exists(url)) {
            Logger2.error("KLEVINSDK_nativeAd", "handleAdLoaded file not exist, url: " + url);
            if (videoPlayer != null) {
                ExpressErrorCode errorCode = ExpressErrorCode.AD_FILE_NOT_EXIST;
                videoPlayer.showError(errorCode.code, errorCode.message);
            }
        } else {
            // 处理加载到的视频
            loadedFile = url;
            if (videoPlayer != null) {
                videoPlayer.setVideoPath(url);
            }
            postRender();
        }
    }

    /**
     * Returns an empty string for null or empty html. Keys are added only when they have a source:
     * the cover URL when cover info exists, the app icon whenever adInfo is set, and the title,
     * description and button label when card info exists. getVideoInfo is not null-checked here;
     * NativeExpressAdView creates this class only when video info is present.
     */
    @Override
    protected String fillTemplate(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        Map<String, String> map = new HashMap<>(5);
        if (adInfo != null) {
            AdVideoInfo.CoverInfo coverInfo = adInfo.getVideoInfo().getCoverInfo();
            if (coverInfo != null) {
                map.put("{IMAGE_URL}", coverInfo.getUrl());
            }
            map.put("{APP_ICON_URL}", adInfo.getAppIconUrl());
            AdICardInfo iCardInfo = adInfo.getICardInfo();
            if (iCardInfo != null) {
                map.put("{TITLE}", iCardInfo.getTitle());
                map.put("{DESCRIPTION}", iCardInfo.getDesc());
                map.put("{BTN_LABEL}", iCardInfo.getBtnLabel());
            }
        }
        return TemplateFiller.fill(html, map);
    }

    @Override
    protected void onPlayPolicyChanged(int policy) {
        super.onPlayPolicyChanged(policy);
        ExpressVideoPlayer videoPlayer = getVideoController();
        if (videoPlayer != null) {
            videoPlayer.setAutoPlayPolicy(policy);
        }
    }

    /**
     * Unhooks the four player listeners, drops the forwarder and the control state, removes the
     * mute button from its parent and unregisters the detail-close receiver, all before the
     * inherited release runs.
     */
    @Override
    public void release() {
        ExpressVideoPlayer videoPlayer = getVideoController();
        if (videoPlayer != null) {
            videoPlayer.setControlListener(null);
            videoPlayer.setMediaPlayerListener(null);
            videoPlayer.setPlaybackListener(null);
            videoPlayer.setStateListener(null);
        }
        videoEventForwarder = null;
        controlState = null;
        if (muteButton != null) {
            ViewParent parent = muteButton.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(muteButton);
            }
            muteButton = null;
        }
        unregisterCloseReceiver();
        super.release();
    }

    @Override
    protected void setVideoListener(ExpressAdCallback.VideoCallback listener) {
        this.videoListener = listener;
    }

    /**
     * The parameter shadows the field and is normalised locally, so any value other than 0 or 1
     * becomes 0. Auto play is on for 0, and for 1 only when NetworkUtils reports network type 1.
     * For example, 7 becomes 0 and gives true.
     */
    @Override
    protected boolean updateAutoPlay(int autoPlayPolicy) {
        switch (autoPlayPolicy) {
            case 0:
            case 1:
                break;
            default:
                autoPlayPolicy = 0;
        }
        autoPlay = (autoPlayPolicy == 0 ||
                NetworkUtils.getNetworkType(SdkEnvironment.getInstance().getContext()) == 1);
        return autoPlay;
    }

    /**
     * Configures the player after the inherited attach step; if there is no player, nothing below
     * runs.
     */
    @Override
    protected void attachControlPanel(ExpressVideoHost host) {
        super.attachControlPanel(host);
        ExpressVideoPlayer videoPlayer = getVideoController();
        if (videoPlayer != null) {
            // Playing while downloading needs API level 23 (Android M) or later as well as the
            // ad's own flag. The && short-circuits, so the flag is not read on older devices.
            boolean allowNetwork = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    adInfo.enablePlayWithDownload();
            videoPlayer.setPlayWithDownload(allowNetwork);
            // This object answers isAutoPlay, whose value comes from the most recent
            // updateAutoPlay call.
            videoPlayer.setAutoPlayProvider(this);
            videoPlayer.setControlListener(new FullscreenListener());
            videoEventForwarder = new VideoPlaybackForwarder();
            videoPlayer.setMediaPlayerListener(videoEventForwarder);
            videoPlayer.setPlaybackListener(videoEventForwarder);
            if (controlState != null) {
                videoPlayer.setStateListener(controlState);
            }
        }
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        notifyRenderSuccess();
    }

    @Override
    protected void onLoadFinished(String url) {
        if (!StringUtils.isNotEmpty(url)) {
            onAdLoaded(url);
        } else {
            playPending = true;
        }
    }

    /**
     * The error is logged, passed to the inherited handler and shown on the player. The
     * load-failed notice is sent only when the ad does not allow playing while downloading.
     */
    @Override
    protected void onLoadError(int errCode, String msg) {
        Logger2.error("KLEVINSDK_nativeAd", "handleAdLoadError err: " + errCode + ", msg: " + msg);
        super.onLoadError(errCode, msg);
        ExpressVideoPlayer videoPlayer = getVideoController();
        if (videoPlayer != null) {
            videoPlayer.showError(errCode, msg);
        }
        if (!adInfo.enablePlayWithDownload()) {
            notifyLoadFailed(errCode, msg);
        }
    }

    @Override
    protected boolean isVisibleEnough() {
        return ViewVisibilityUtils.isViewVisible(SdkEnvironment.getInstance().getContext(), container, 50, 0.9, true);
    }

    /**
     * The inherited flag is updated first, so isMuted has a value even without a player; then the
     * player and the icon follow.
     */
    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
        ExpressVideoPlayer videoPlayer = getVideoController();
        if (videoPlayer != null) {
            videoPlayer.setMute(muted);
        }
        updateMuteIcon();
    }

    /**
     * Three outcomes. When AdClickChecker reports the click handled, play is tried only if auto
     * play is off. When VideoViewManager already holds a video view, the click is logged and
     * dropped. Otherwise play is tried, and the close receiver is registered if the template shows
     * a detail page.
     */
    private void handleVideoClick() {
        if (AdClickChecker.isClickHandled(SdkEnvironment.getInstance().getContext(), adInfo)) {
            if (!autoPlay) {
                playVideoIfVisible();
            }
            return;
        }
        if (VideoViewManager.getVideoView() != null) {
            Logger2.info("KLEVINSDK_nativeAd", "click video too quick");
            return;
        }
        playVideoIfVisible();
        // registerDetailCloseReceiver does nothing if a receiver is already registered, so
        // repeated clicks do not stack receivers.
        if (templateView != null && templateView.shouldShowDetail()) {
            registerDetailCloseReceiver();
        }
    }

    private void postRender() {
        ThreadUtils.post(new RenderTask(this));
    }

    /**
     * Shared by ResumeState and PlayToggleState: click handling runs first, then onAdClicked.
     */
    private void resumeAfterClick() {
        handleVideoClick();
        onAdClicked();
    }

    /**
     * For policy 3. A click on a paused player resumes it as a manual play, a click while playing
     * goes through resumeAfterClick, and other player states ignore the click. Visibility resumes
     * playback when full and pauses it when not; every visibility change and every finish also
     * counts as a click.
     */
    private class PlayToggleState extends ControlStateBase {
        @Override
        public void onPlayClick() {
            ExpressVideoPlayer videoPlayer = getVideoController();
            if (videoPlayer == null) return;
            if (videoPlayer.isPaused()) {
                videoPlayer.setManualPlay(true);
                videoPlayer.resume();
                onAdClicked();
            } else if (videoPlayer.isPlaying()) {
                resumeAfterClick();
            }
        }

        @Override
        public void onVisibilityChange(boolean isFull) {
            ExpressVideoPlayer videoPlayer = getVideoController();
            if (videoPlayer == null) return;
            if (isFull) {
                videoPlayer.setManualPlay(true);
                videoPlayer.resume();
            } else {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                }
            }
            onAdClicked();
        }

        @Override
        public void onVideoFinished() {
            playVideoIfVisible();
            onAdClicked();
        }
    }

    /**
     * For every policy other than 2 and 3: each player event goes through resumeAfterClick.
     */
    private class ResumeState extends ControlStateBase {
        @Override
        public void onPlayClick() {
            resumeAfterClick();
        }

        @Override
        public void onVisibilityChange(boolean isFull) {
            resumeAfterClick();
        }

        @Override
        public void onVideoFinished() {
            resumeAfterClick();
        }
    }

    /**
     * For policy 2: each player event opens the detail page.
     */
    private class DetailOpenState extends ControlStateBase {
        @Override
        public void onPlayClick() {
            openDetailPage();
        }

        @Override
        public void onVisibilityChange(boolean isFull) {
            openDetailPage();
        }

        @Override
        public void onVideoFinished() {
            openDetailPage();
        }
    }

    /**
     * Exposure time is not counted while the video is fullscreen; entering fullscreen stops the
     * timer and leaving it restarts the timer.
     */
    private class FullscreenListener implements ExpressVideoPlayer.VideoControlListener {
        @Override
        public void onEnterFullscreen() {
            stopExposureTimer();
        }

        @Override
        public void onExitFullscreen() {
            startExposureTimer();
        }
    }

    /**
     * Buffer start and end are ignored. onPrepared is reported as onVideoLoad, and the other
     * events map one to one onto videoListener whenever it is set.
     */
    private class VideoPlaybackForwarder implements MediaPlayerControl.MediaPlayerListener,
            ExpressVideoPlayer.VideoPlaybackListener {

        @Override
        public void onBufferStart() {
        }

        @Override
        public void onBufferEnd() {
        }

        @Override
        public void onPrepared() {
            if (videoListener != null) {
                videoListener.onVideoLoad();
            }
        }

        @Override
        public void onVideoStart() {
            if (videoListener != null) {
                videoListener.onVideoStart();
            }
        }

        @Override
        public void onVideoPause() {
            if (videoListener != null) {
                videoListener.onVideoPaused();
            }
        }

        @Override
        public void onVideoCache() {
            if (videoListener != null) {
                videoListener.onVideoCached();
            }
        }

        @Override
        public void onProgressUpdate(long current, long total) {
            if (videoListener != null) {
                videoListener.onProgressUpdate(current, total);
            }
        }

        @Override
        public void onVideoComplete() {
            if (videoListener != null) {
                videoListener.onVideoComplete();
            }
        }

        @Override
        public void onVideoError(int what, int extra) {
            if (videoListener != null) {
                videoListener.onVideoError(what, extra);
            }
        }
    }

    private abstract class ControlStateBase implements ExpressVideoPlayer.VideoStateListener {

    }

    /**
     * Registers at most one receiver on the local broadcast helper for the detail-close action;
     * DetailCloseReceiver then reports close type 1 to adListener.
     */
    private void registerDetailCloseReceiver() {
        if (detailCloseReceiver != null) return;
        detailCloseReceiver = new DetailCloseReceiver(this);
        LocalBroadcastHelper.getInstance(SdkEnvironment.getInstance().getContext()).registerReceiver(detailCloseReceiver,
                new IntentFilter("com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity.ACTION_CLOSE"));
    }

    /**
     * Needs both a loaded file and playPending. play is called only if a player exists, but
     * onPlayStarted runs whenever those two checks pass.
     */
    private void playVideoIfVisible() {
        if (!StringUtils.isNotEmpty(loadedFile)) return;
        if (!playPending) return;
        ExpressVideoPlayer videoPlayer = getVideoController();
        if (videoPlayer != null) {
            videoPlayer.play();
        }
        onPlayStarted();
    }

    private void unregisterCloseReceiver() {
        if (detailCloseReceiver == null) return;
        LocalBroadcastHelper.getInstance(SdkEnvironment.getInstance().getContext())
                .unregisterReceiver(detailCloseReceiver);
    }
}
