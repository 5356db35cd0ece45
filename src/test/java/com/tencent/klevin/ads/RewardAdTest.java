/*
 * Covers reward ads: video ads shown in RewardAdActivity and playable zip ads shown in
 * InteractiveActivity. Each test sets the server's config and inits through init, builds ad JSON
 * with video or playable, then load registers the ad, loads it, attaches a listener logging every
 * call to calls, shows it from host and returns the started intent. open builds the reward screen
 * and hands its video view a surface. The media field is the MediaInfo that ShadowMediaPlayer
 * gives every source, so a test can schedule info or errors on it before opening. Assertions
 * compare the ordered log, view states and track requests.
 */
package com.tencent.klevin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InteractiveActivity;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.ads.widget.WebEndCardView;
import com.tencent.klevin.ads.widget.interactive.InteractiveBridge;
import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.server.KlevinServer;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.utils.StringUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RewardAdTest {
    private KlevinServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A 10000 ms duration, matching the duration that video puts in the ad JSON.
     */
    private ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(10000, 0);
    /**
     * Kept so that a test can pause and resume the opened reward screen later.
     */
    private ActivityController<RewardAdActivity> controller;

    @Before
    public void setUp() throws Exception {
        KlevinTestSupport.reset();
        server = new KlevinServer();
        KlevinTestSupport.pointAt(server.url());
        // The provider reads the media field on each call, so replacing the field before a player
        // is created changes what that player gets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Inits the SDK with the stand-in's config: the close button 1 s early, the whole card clickable. */
    private void init(boolean webEndCard) throws Exception {
        // endCard_web_enable decides whether the screen tries a web end card; the other keys set
        // when the close button appears and how much of the card is clickable.
        server.setConfig("30008", "{\"skip_show_time\": 1, \"click_area\": 1, \"endCard_web_enable\": " + webEndCard + "}", true);
        assertEquals("success", KlevinTestSupport.init(app, new KlevinConfig.Builder().appId("30008").build()));
        ConfigService config = ModuleRouter.getInstance().getService(ConfigService.class);
        // init returns before the server config is applied, so the test waits until skip_show_time
        // reads 1; screens opened earlier would not see it.
        KlevinTestSupport.await(() -> config.getInt("skip_show_time") == 1);
    }

    /** A 10 s reward video on the stand-in, with its card and its game's download. */
    private JSONObject video(long template) throws Exception {
        // A 1 MiB video creative, plus a 1 MiB game.apk served for the download below.
        JSONObject ad = KlevinTestSupport.ad(server, template, "reward.mp4", new byte[1024 * 1024]);
        server.addFile("game.apk", new byte[1024 * 1024]);
        // The video's url reuses the creative URL, so both name the same file.
        return ad.put("video", new JSONObject().put("duration", 10000).put("url", ad.getString("creative_url")))
                .put("card", new JSONObject().put("title", "新游戏").put("desc", "今天上线").put("btn_label", "下载"))
                .put("download_url", server.url() + "files/game.apk").put("package_name", "com.example.game");
    }

    /** A playable ad whose zip holds game/index.html, with its app's details and download. */
    private JSONObject playable(long template) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // try-with-resources closes the zip stream, which writes the archive's end records before
        // toByteArray reads the bytes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("game/index.html"));
            out.write("<p>play</p>".getBytes(StandardCharsets.UTF_8));
        }
        server.addFile("game.apk", new byte[4096]);
        return KlevinTestSupport.ad(server, template, "play.zip", zip.toByteArray())
                .put("app_name", "小游戏").put("app_version", "1.2").put("developer", "某公司")
                .put("privacy_policy_url", "https://example.com/privacy").put("permission_desc_url", "https://example.com/permissions")
                .put("download_url", server.url() + "files/game.apk");
    }

    private static WebView page(Activity activity) {
        // The playable's WebView is the first child of its container.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.fl_interactive_container)).getChildAt(0);
    }

    /** Loads the position's reward ad, shows it and gives the screen it starts. */
    private Intent load(long posId, JSONObject ad, RewardAdRequest.Builder request) throws Exception {
        server.addAd(posId, ad);
        List<RewardAd> loaded = new ArrayList<>();
        RewardAd.load(request.setPosId(posId).build(), new RewardAd.RewardAdLoadListener() {
            @Override
            public void onAdLoaded(RewardAd rewardAd) {
                loaded.add(rewardAd);
            }

            @Override
            public void onAdLoadError(int code, String message) {
                calls.add("loadError " + code);
            }
        });
        // Only a loaded ad ends this wait; a load error is logged but does not end it.
        KlevinTestSupport.await(() -> !loaded.isEmpty());
        loaded.get(0).setListener(new RewardAd.RewardAdListener() {
            public void onAdShow() {
                calls.add("show");
            }

            public void onAdClick() {
                calls.add("click");
            }

            public void onAdClosed() {
                calls.add("closed");
            }

            public void onAdSkip() {
                calls.add("skip");
            }

            public void onAdError(int code, String message) {
                calls.add("error " + code);
            }

            public void onAdDetailClosed(int type) {
                calls.add("detailClosed " + type);
            }

            public void onReward() {
                calls.add("reward");
            }

            public void onVideoComplete() {
                calls.add("videoComplete");
            }
        });
        loaded.get(0).show(host);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Opens the reward screen and gives its video view a surface, as the window would. */
    private RewardAdActivity open(Intent screen) {
        controller = Robolectric.buildActivity(RewardAdActivity.class, screen).setup();
        // The surface is given right after setup, so playback can start without a window.
        videoView(controller.get()).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return controller.get();
    }

    private static KlevinAdTextureVideoView videoView(Activity activity) {
        return (KlevinAdTextureVideoView) ((ViewGroup) activity.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int count(String call) {
        return Collections.frequency(calls, call);
    }

    @Test
    public void videoIsShownPlayedRewardedAndClosedFromItsEndCard() throws Exception {
        init(false);
        // Called to have the server hold cover.png; the returned JSON is not used.
        KlevinTestSupport.ad(server, 0, "cover.png", null);
        JSONObject ad = video(102);
        ad.getJSONObject("video").put("cover", new JSONObject().put("url", server.url() + "files/cover.png"));
        // At 500 ms the player reports info 3, MediaPlayer's MEDIA_INFO_VIDEO_RENDERING_START,
        // after which the cover is hidden.
        media.scheduleInfoAtOffset(500, 3, 0);
        // Reward trigger 2 reaches the screen as the adRewardTrigger extra.
        Intent screen = load(9001, ad, new RewardAdRequest.Builder().setRewardTrigger(2));
        assertEquals(RewardAdActivity.class.getName(), screen.getComponent().getClassName());
        AdInfo adInfo = screen.getParcelableExtra("adInfo");
        // The creative was downloaded during load, so the local file exists before the screen
        // opens.
        assertTrue(new File(adInfo.getCreativeLocalFile()).isFile());
        assertEquals(2, screen.getIntExtra("adRewardTrigger", 0));
        RewardAdActivity activity = open(screen);
        // Template 102 opens in portrait; template 101 in the next test opens in sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ImageView cover = activity.findViewById(R.id.klevin_iv_image_bg);
        KlevinTestSupport.await(() -> cover.getDrawable() != null);
        // The cover first gets its image, then hides once the video renders and onAdShow fires.
        KlevinTestSupport.await(() -> calls.contains("show") && cover.getVisibility() == View.GONE);
        // The video plays from the cached local file, not from the URL.
        assertEquals(adInfo.getCreativeLocalFile(), videoView(activity).getVideoPath());

        // The sound button toggles mute; half a second passes between the two taps.
        activity.findViewById(R.id.klevin_iv_sound).performClick();
        assertTrue(videoView(activity).isMuted());
        idle(500);
        activity.findViewById(R.id.klevin_iv_sound).performClick();
        assertFalse(videoView(activity).isMuted());

        KlevinTestSupport.await(() -> calls.contains("videoComplete"));
        // When the video completes, the native end card is shown because the web end card is
        // disabled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.klevin_reward_endcard_root).getVisibility());
        activity.findViewById(R.id.klevin_reward_endcard_download_btn).performClick();
        idle(500);
        activity.findViewById(R.id.klevin_ad_iv_close).performClick();
        KlevinTestSupport.await(() -> calls.contains("closed") && KlevinTestSupport.tracks(server, 2).size() == 1);
        // With trigger 2 the reward is logged before videoComplete; the end-card click logs click,
        // and closing logs skip before closed.
        assertEquals(Arrays.asList("show", "reward", "videoComplete", "click", "skip", "closed"), calls);
        assertTrue(activity.isFinishing());
        assertTrue(KlevinTestSupport.tracks(server, 1).get(0).contains("imp=ad_imp"));
        assertTrue(KlevinTestSupport.tracks(server, 2).get(0).contains("click=endcard_click&delivery=download"));
        // At least three track-6 requests are expected; one of them must be the play-reward event.
        KlevinTestSupport.await(() -> KlevinTestSupport.tracks(server, 6).size() >= 3);
        assertTrue(String.valueOf(server.tracks()), server.tracks().contains("/track/6?play=ad_apk_play_reward"));
    }

    @Test
    public void rewardComesOnceAndOnlyAfterTheRewardTime() throws Exception {
        init(false);
        // Reward time 3 s: the reward must wait for three seconds of playback.
        RewardAdActivity activity = open(load(9002, video(101), new RewardAdRequest.Builder().setRewardTime(3)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        KlevinTestSupport.await(() -> calls.contains("show"));
        idle(2000);
        assertFalse(calls.contains("reward"));
        // After 2 s the tip counts down the one second still needed.
        assertEquals("再观看 1 秒可获得奖励", ((TextView) activity.findViewById(R.id.klevin_tv_tip)).getText().toString());
        idle(1000);
        // At 3 s exactly one reward is logged.
        assertEquals(1, count("reward"));
        activity.findViewById(R.id.klevin_ad_iv_close).performClick();
        KlevinTestSupport.await(() -> calls.contains("closed"));
        // Closing after the reward but before the end still logs skip.
        assertEquals(Arrays.asList("show", "reward", "skip", "closed"), calls);
    }

    @Test
    public void exitDialogGoesOnOrGivesUpTheReward() throws Exception {
        init(false);
        RewardAdActivity activity = open(load(9003, video(102), new RewardAdRequest.Builder()));
        View close = activity.findViewById(R.id.klevin_ad_iv_close);
        // The close button appears after the 1 s skip_show_time set in init.
        KlevinTestSupport.await(() -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The exit dialog pauses the video while it shows.
        assertFalse(videoView(activity).isPlaying());
        dialog.findViewById(R.id.klevin_close_positiveButton).performClick();
        assertFalse(dialog.isShowing());
        // The positive button dismisses the dialog and resumes playback.
        assertTrue(videoView(activity).isPlaying());

        idle(500);
        close.performClick();
        assertTrue(dialog.isShowing());
        // The negative button gives up: no reward is logged, and the screen finishes.
        dialog.findViewById(R.id.klevin_close_negativeButton).performClick();
        KlevinTestSupport.await(() -> calls.contains("closed"));
        assertEquals(Arrays.asList("show", "skip", "closed"), calls);
        assertTrue(activity.isFinishing());
        KlevinTestSupport.await(() -> KlevinTestSupport.tracks(server, 5).size() == 1);
        // The skip is reported on track 5 with skip=1.
        assertTrue(KlevinTestSupport.tracks(server, 5).get(0).contains("skip=1"));
    }

    @Test
    public void webEndCardShowsOrFallsBackToTheNativeOne() throws Exception {
        init(true);
        // A template whose paragraph calls klevin.click() on tap, with {TITLE} to be filled.
        server.addFile("endcard.html", "<p onclick=\"klevin.click()\">{TITLE}</p>".getBytes("UTF-8"));
        RewardAdActivity activity = open(load(9004, video(102).put("web_template_url", server.url() + "files/endcard.html"),
                new RewardAdRequest.Builder()));
        ViewGroup container = activity.findViewById(R.id.klevin_reward_endcard_container);
        WebView page = (WebView) container.getChildAt(0);
        KlevinTestSupport.await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p onclick=\"klevin.click()\">新游戏</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
        // A successful page load is what lets the web end card be used when the video ends.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        KlevinTestSupport.await(() -> calls.contains("videoComplete"));
        assertEquals(View.VISIBLE, container.getVisibility());
        // With the web end card in use, the native end card stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.klevin_reward_endcard_root).getVisibility());
        ((WebEndCardView) shadowOf(page).getJavascriptInterface("klevin")).click();
        KlevinTestSupport.await(() -> calls.contains("click"));

        calls.clear();
        // This ad has no template URL, so the built-in end card page is loaded with the title.
        activity = open(load(9005, video(102), new RewardAdRequest.Builder()));
        WebView fallback = (WebView) ((ViewGroup) activity.findViewById(R.id.klevin_reward_endcard_container)).getChildAt(0);
        KlevinTestSupport.await(() -> shadowOf(fallback).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(fallback).getLastLoadDataWithBaseURL().data.contains("新游戏"));
        // A load error (-2) on the page makes the screen fall back to the native end card at the
        // video's end.
        shadowOf(fallback).getWebViewClient().onReceivedError(fallback, -2, "net::ERR_FAILED", "");
        KlevinTestSupport.await(() -> calls.contains("videoComplete"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.klevin_reward_endcard_root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.klevin_reward_endcard_container).getVisibility());
    }

    @Test
    public void playErrorIsReportedAndClosesTheAd() throws Exception {
        init(false);
        // A new MediaInfo is set before opening, so this player errors at 500 ms.
        media = new ShadowMediaPlayer.MediaInfo(10000, 0);
        media.scheduleErrorAtOffset(500, 1, -1004);
        RewardAdActivity activity = open(load(9006, video(102), new RewardAdRequest.Builder()));
        KlevinTestSupport.await(() -> calls.contains("closed"));
        // The play error is reported between show and closed, and the screen closes itself.
        assertEquals(Arrays.asList("show", "error " + ExpressErrorCode.AD_VIDEO_PLAY_ERROR.code, "closed"), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncachedVideoStreamsThenPlaysTheDownloadedFile() throws Exception {
        init(false);
        Intent screen = load(9007, video(102), new RewardAdRequest.Builder());
        AdInfo adInfo = screen.getParcelableExtra("adInfo");
        // Deleting the cached file forces the screen to stream the video while it downloads again.
        assertTrue(new File(adInfo.getCreativeLocalFile()).delete());
        server.addFile("reward.mp4", new byte[4 * 1024 * 1024]);
        // A 4 MiB file served slowly keeps the download running while the screen starts.
        server.slowDown("reward.mp4");
        controller = Robolectric.buildActivity(RewardAdActivity.class, screen).setup();
        // At first the view plays the remote URL.
        assertEquals(adInfo.getCreativeUrl(), videoView(controller.get()).getVideoPath());
        // Once the download finishes, the view switches to the local file.
        KlevinTestSupport.await(() -> adInfo.getCreativeLocalFile().equals(videoView(controller.get()).getVideoPath()));
        assertTrue(new File(adInfo.getCreativeLocalFile()).isFile());
        // The surface is given only after the switch, so playback starts from the local file.
        videoView(controller.get()).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        KlevinTestSupport.await(() -> calls.contains("show"));
    }

    @Test
    public void downloadButtonFollowsTheDownload() throws Exception {
        init(false);
        // Serving the apk slowly keeps the progress visible as a percentage.
        server.slowDown("game.apk");
        open(load(9008, video(102), new RewardAdRequest.Builder()));
        KlevinTestSupport.await(() -> calls.contains("show"));
        // The download card is the latest popup window the screen opened.
        View card = shadowOf(app).getLatestPopupWindow().getContentView();
        TextView button = card.findViewById(R.id.klevin_btn_download);
        // The button starts with its download label.
        KlevinTestSupport.await(() -> "下载".contentEquals(button.getText()));
        card.performClick();
        KlevinTestSupport.await(() -> button.getText().toString().endsWith("%"));
        // Pausing the task, keyed by hashKey of the apk URL, turns the button to its resume label;
        // tapping again lets the download finish and shows the install label.
        ApkDownloadManager.getInstance().pauseTask(StringUtils.hashKey(server.url() + "files/game.apk"));
        KlevinTestSupport.await(() -> "继续下载".contentEquals(button.getText()));
        idle(500);
        card.performClick();
        KlevinTestSupport.await(() -> "立即安装".contentEquals(button.getText()));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        // Pausing and resuming the screen makes it see the installed package and show the open-app
        // label.
        controller.pause().resume();
        KlevinTestSupport.await(() -> "打开应用".contentEquals(button.getText()));
        // Each of the two card taps logs one click.
        assertEquals(2, count("click"));
        assertTrue(KlevinTestSupport.tracks(server, 3).get(0).contains("download=ad_apk_download_start"));
    }

    @Test
    public void playableIsUnpackedServedPlayedRewardedAndCleanedUp() throws Exception {
        init(false);
        // setAutoMute(true) becomes autoMute=1 in the page URL; template 302 opens in portrait and
        // gives orientation=vertical.
        Intent screen = load(9101, playable(302), new RewardAdRequest.Builder().setAutoMute(true));
        assertEquals(InteractiveActivity.class.getName(), screen.getComponent().getClassName());
        ActivityController<InteractiveActivity> controller = Robolectric.buildActivity(InteractiveActivity.class, screen).setup();
        InteractiveActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        File[] unpacked = SdkEnvironment.getInstance().getInteractiveDir().listFiles();
        // The zip was unpacked into exactly one folder under the interactive directory.
        assertEquals(1, unpacked.length);
        assertTrue(new File(unpacked[0], "game/index.html").isFile());
        WebView page = page(activity);
        // The page is loaded through a content URI built from the unpacked folder's name.
        assertEquals("content://com.dalrenex.sdk.klevin.fileProvider/klevin_external/interactive/" + unpacked[0].getName()
                + "/game/index.html?autoMute=1&orientation=vertical", shadowOf(page).getLastLoadedUrl());

        InteractiveBridge bridge = (InteractiveBridge) shadowOf(page).getJavascriptInterface("klevin");
        // Bridge calls stand in for what the game page would call; loadFinished hides the waiting
        // view.
        bridge.show();
        bridge.loadFinished();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_waiting).getVisibility());
        bridge.sceneChanged("resultPage");
        bridge.click();
        activity.findViewById(R.id.klevin_iv_sound).performClick();
        // Tapping sound sends 'unmute' to the page through script.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("'unmute'"));
        bridge.unmuted();
        bridge.rewardReached();
        // A second rewardReached logs no second reward.
        bridge.rewardReached();
        idle(500);
        activity.findViewById(R.id.klevin_ad_iv_close).performClick();
        KlevinTestSupport.await(() -> calls.contains("closed") && KlevinTestSupport.tracks(server, 3).size() == 1);
        assertEquals(Arrays.asList("show", "click", "reward", "skip", "closed"), calls);
        assertTrue(KlevinTestSupport.tracks(server, 2).get(0).contains("click=ad_click&delivery=download"));
        assertTrue(KlevinTestSupport.tracks(server, 5).get(0).contains("skip=1"));
        assertTrue(KlevinTestSupport.tracks(server, 3).get(0).contains("download=ad_apk_download_start"));

        controller.pause().stop().destroy();
        // Destroying the screen deletes the unpacked folder in the background, so the test waits
        // for it.
        KlevinTestSupport.await(() -> !unpacked[0].exists());
        assertFalse(unpacked[0].exists());
    }

    @Test
    public void linksOpenTheirPagesAndTheExitDialogAnswers() throws Exception {
        init(false);
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class,
                load(9102, playable(301), new RewardAdRequest.Builder())).setup().get();
        // Template 301 opens in landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        View policies = activity.findViewById(R.id.fl_privacy_permission_container);
        // Both links load into the same inner WebView, whose container back hides again.
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(View.VISIBLE, policies.getVisibility());
        WebView inner = (WebView) ((ViewGroup) policies).getChildAt(0);
        assertEquals("https://example.com/privacy", shadowOf(inner).getLastLoadedUrl());
        activity.onBackPressed();
        assertEquals(View.GONE, policies.getVisibility());
        activity.findViewById(R.id.tv_permission_desc).performClick();
        assertEquals("https://example.com/permissions", shadowOf(inner).getLastLoadedUrl());
        activity.onBackPressed();

        View close = activity.findViewById(R.id.klevin_ad_iv_close);
        close.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.klevin_close_positiveButton).performClick();
        // Going on from the exit dialog sends 'resume' to the page.
        assertTrue(shadowOf(page(activity)).getLastEvaluatedJavascript().contains("'resume'"));
        idle(500);
        close.performClick();
        dialog.findViewById(R.id.klevin_close_negativeButton).performClick();
        KlevinTestSupport.await(() -> calls.contains("closed"));
        // No show is logged because the bridge never reports one here; giving up still logs skip
        // and closed.
        assertEquals(Arrays.asList("skip", "closed"), calls);
        assertTrue(activity.isFinishing());
    }
}
