/*
 * A transparent FrameLayout overlay for video playback that stacks a bottom progress bar, a
 * full-size cover image, a centred loading spinner, a top-right mute button and a centred play
 * button. The show* methods move it between the numbered play states and set which of these views
 * are visible. showControls and hideControls toggle the buttons through the shown flag. Clicks
 * reach togglePlay and toggleMute, which either notify a ControllerListener or drive the
 * MediaPlayerControl given through setMediaPlayer. In control mode 1 the mute button appears with
 * the play button, and a hide task is posted 2 seconds after the controls are shown.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.klevin.R;
import com.tencent.klevin.lib.image.CacheControl;
import com.tencent.klevin.lib.image.ImageLoader;
import com.tencent.klevin.utils.DensityUtils;
import com.tencent.klevin.utils.StringUtils;

public class KlevinVideoControllerView extends FrameLayout implements VideoController {
    private VideoLinearProgressBar progressBar;
    private ProgressBar loadingBar;
    private ImageView muteButton;
    private ImageView playButton;
    private MediaPlayerControl mediaPlayer;
    private ImageView coverView;
    private ControllerListener listener;
    // 0 or 1; in mode 1 the mute button is shown together with the play button
    private int controlMode;
    /**
     * The controls' own visibility flag, returned by the overridden isShown in place of View's
     * visibility check.
     */
    private boolean shown;
    // 1 loading, 2 paused, 3 playing, 4 error, 5 completed, 6 retry
    private int playState;
    /**
     * Last play button size applied, so the layout params change only when the computed size
     * differs.
     */
    private int buttonSize;
    private String coverUrl;
    /**
     * When false, showLoading leaves the cover's visibility as it is.
     */
    private boolean showCoverWhenLoading = true;
    /**
     * Decides whether showCompleted shows or hides the cover.
     */
    boolean showCover;

    public KlevinVideoControllerView(Context context) {
        this(context, null);
    }

    public KlevinVideoControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KlevinVideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    public void hideControls() {
        // Hiding applies only when the controls are shown; in mode 1 the mute button is hidden too
        // and any pending hide task is cancelled.
        if (!isShown()) {
            return;
        }
        shown = false;
        playButton.setVisibility(View.GONE);
        if (isFullControlMode()) {
            muteButton.setVisibility(View.GONE);
            scheduleHide(true);
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void showControls() {
        if (isShown()) {
            return;
        }
        // No controls while loading or after an error, matching togglePlay, which ignores clicks
        // in those states.
        if (playState == 1 || playState == 4) {
            return;
        }
        shown = true;
        playButton.setVisibility(View.VISIBLE);
        updatePlayButton();
        // In mode 1 the controls hide on their own: the hide task is posted for 2000 ms.
        if (isFullControlMode()) {
            muteButton.setVisibility(View.VISIBLE);
            updateMuteButton();
            scheduleHide(false);
        }
    }

    public void hideCover() {
        if (coverView.getVisibility() != GONE) {
            coverView.setVisibility(GONE);
        }
    }

    /**
     * Loading hides the progress bar and the controls; the cover is shown only if
     * showCoverWhenLoading is set.
     */
    public void showLoading() {
        playState = 1;
        loadingBar.setVisibility(VISIBLE);
        if (showCoverWhenLoading) {
            coverView.setVisibility(VISIBLE);
        }
        progressBar.setVisibility(GONE);
        hideControls();
    }

    /**
     * Error leaves the controls as they are, but further play button clicks then do nothing.
     */
    public void showError() {
        playState = 4;
        loadingBar.setVisibility(GONE);
        coverView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        updatePlayButton();
    }

    /**
     * Retry shows the controls, so a click reaches togglePlay, which calls onRetry on the
     * listener.
     */
    public void showRetry() {
        playState = 6;
        loadingBar.setVisibility(GONE);
        coverView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        showControls();
    }

    public void showPlaying() {
        playState = 3;
        loadingBar.setVisibility(GONE);
        coverView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
        updatePlayButton();
    }

    /**
     * Unlike the other states, paused does not refresh the play button icon.
     */
    public void showPaused() {
        playState = 2;
        loadingBar.setVisibility(GONE);
        coverView.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void showCompleted() {
        playState = 5;
        loadingBar.setVisibility(GONE);
        coverView.setVisibility(showCover ? VISIBLE : GONE);
        progressBar.setVisibility(GONE);
        updatePlayButton();
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.mediaPlayer = player;
    }

    @Override
    public void updateMuteButton() {
        boolean isMuted = mediaPlayer != null && mediaPlayer.isMuted();
        muteButton.setImageResource(isMuted ? R.mipmap.klevin_mute_on : R.mipmap.klevin_mute_off);
    }

    public void updatePlayButton() {
        // The play button scales with the view at 68/360 of its width, so 720 px gives 136 px; a
        // zero width before layout keeps the existing size.
        int size = getWidth() * 68 / 360;
        if (size != 0 && size != buttonSize) {
            buttonSize = size;
            ViewGroup.LayoutParams lp = playButton.getLayoutParams();
            lp.height = size;
            lp.width = size;
            playButton.setLayoutParams(lp);
        }

        // The icon follows the player, not playState: pause while playing, resume otherwise,
        // including when no player is set.
        boolean isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
        playButton.setImageResource(isPlaying ? R.mipmap.klevin_video_pause : R.mipmap.klevin_video_resume);
    }

    public void setShowCoverWhenLoading(boolean show) {
        showCoverWhenLoading = show;
    }

    public void setControlMode(int mode) {
        // Out-of-range modes fall back to 0. Leaving mode 1 cancels any pending hide task.
        controlMode = (mode < 0 || mode > 1) ? 0 : mode;
        if (isShown()) {
            muteButton.setVisibility(isFullControlMode() ? VISIBLE : GONE);
        } else {
            muteButton.setVisibility(GONE);
        }
        updateMuteButton();
        if (!isFullControlMode()) {
            scheduleHide(true);
        }
    }

    public void setControllerListener(ControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Posted by togglePlay and scheduleHide; keeping single instances lets removeCallbacks cancel
     * earlier posts.
     */
    private final Runnable updateTask = new PlayButtonUpdater(this);
    private final Runnable hideTask = new HideControlsTask(this);

    private void initViews(Context context) {
        // Children are added in drawing order, so the mute and play buttons sit above the cover
        // and the spinner.
        setBackgroundColor(Color.parseColor("#00000000"));

        progressBar = new VideoLinearProgressBar(context);
        progressBar.setColors(
                getResources().getColor(R.color.klevin_native_video_progress_background_color),
                getResources().getColor(R.color.klevin_native_video_progress_foreground_color));
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(context, 4)
        );
        layoutParams.gravity = Gravity.BOTTOM;
        addView(progressBar, layoutParams);

        coverView = new ImageView(context);
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        addView(coverView, layoutParams);

        loadingBar = new ProgressBar(context);
        layoutParams = new LayoutParams(
                DensityUtils.dp2px(context, 40),
                DensityUtils.dp2px(context, 40)
        );
        layoutParams.gravity = Gravity.CENTER;
        loadingBar.setIndeterminate(true);
        addView(loadingBar, layoutParams);

        muteButton = new ImageView(context);
        int spacing = DensityUtils.dp2px(context, 8);
        layoutParams = new LayoutParams(
                DensityUtils.dp2px(context, 24),
                DensityUtils.dp2px(context, 24)
        );
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.topMargin = spacing;
        layoutParams.rightMargin = spacing;
        addView(muteButton, layoutParams);
        muteButton.setVisibility(GONE);
        muteButton.setOnClickListener(new MuteClickListener(this));

        playButton = new ImageView(context);
        layoutParams = new LayoutParams(
                DensityUtils.dp2px(context, 68),
                DensityUtils.dp2px(context, 68)
        );
        layoutParams.gravity = Gravity.CENTER;
        addView(playButton, layoutParams);
        playButton.setVisibility(GONE);
        playButton.setOnClickListener(new PlayClickListener(this));
    }

    public void loadCover(String imageUrl) {
        // Empty URLs are ignored, leaving any earlier cover. The image is loaded with the NO_CACHE
        // and NO_STORE memory policy, decoded as RGB_565 and handed to CoverLoadCallback.
        if (!StringUtils.isEmpty(imageUrl)) {
            coverUrl = imageUrl;
            ImageLoader.get()
                    .load(coverUrl)
                    .memoryPolicy(CacheControl.NO_CACHE, CacheControl.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .into(coverView, new CoverLoadCallback(this));
        }
    }

    /**
     * Clicks during loading or error are ignored. A set listener takes over entirely: onRetry in
     * the retry state and onPlay otherwise, with no direct call to the player.
     */
    final void togglePlay() {
        if (playState == 1
                || playState == 4) {
            // click on the play button do nothing.
            return;
        }

        if (listener != null) {
            if (playState == 6) {
                listener.onRetry();
            } else {
                listener.onPlay();
            }
            return;
        }

        if (mediaPlayer == null) {
            return;
        }

        // From the completed state, switch to the playing look and reset the bar to 0 before
        // restarting.
        if (playState == 5) {
            showPlaying();
            progressBar.setProgress(0);
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }

        // The icon is refreshed 100 ms later rather than at once; any earlier pending refresh is
        // cancelled first so only one runs.
        removeCallbacks(updateTask);
        postDelayed(updateTask, 100);
    }

    /**
     * Flips the player's mute state and redraws the icon; does nothing without a player.
     */
    final void toggleMute() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isMuted()) {
            mediaPlayer.unmute();
        } else {
            mediaPlayer.mute();
        }
        updateMuteButton();
    }

    final boolean isFullControlMode() {
        return controlMode == 1;
    }

    /**
     * Always cancels a pending hide, and only posts a new one after 2000 ms when immediately is
     * false, so repeated shows restart the countdown.
     */
    private void scheduleHide(boolean immediately) {
        removeCallbacks(hideTask);
        if (!immediately) {
            postDelayed(hideTask, 2000);
        }
    }

    public interface ControllerListener {
        public void onPlay();

        public void onRetry();
    }
}
