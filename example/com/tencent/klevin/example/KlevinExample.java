/*
 * Acts as an app using the ad SDK inside a Robolectric test against a local KlevinServer. run
 * seeds the server with a remote config and a file, points the SDK at the server and initialises
 * it. It then checks the applied config and an APK download, and calls one helper per ad format in
 * a fixed order. Every helper registers its ad under a position id, loads it with a listener that
 * fills a local list, and blocks on KlevinTestSupport.await until that list changes. The screens
 * the SDK starts are then built from recorded Intents, and the user's taps or the page script's
 * calls are made by hand. Each helper returns only after its ad has reported closing, so no two
 * ads are live at once.
 */
package com.tencent.klevin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.ad.NativeExpressAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.view.InteractiveActivity;
import com.tencent.klevin.ads.view.InterstitialAdActivity;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.ads.widget.interactive.InteractiveBridge;
import com.tencent.klevin.ads.widget.template.WebTemplateView;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.download.apk.ApkTaskState;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.server.KlevinServer;
import com.tencent.klevin.service.ConfigService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does the app's part with the ad SDK under Robolectric, against the stand-in server: init, the
 * applied remote config, an APK download with the task's states and the install screen it opens,
 * then a splash ad shown until it closes, an interstitial ad shown, clicked and closed, two native
 * express ads (a video and an image one) rendered, shown, clicked, closed and destroyed, a reward
 * video played to its end card and a playable reward ad driven through its page's bridge. Run it
 * with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class KlevinExample {
    @Test
    public void run() throws Exception {
        KlevinTestSupport.reset();
        // try-with-resources closes the server after the last helper returns or when any step
        // throws.
        try (KlevinServer server = new KlevinServer()) {
            // The config is keyed by the same app id that init passes below; the
            // disable_report_privacy value set here is what run later polls for.
            server.setConfig("30008", "{\"file_log_level\": 6, \"disable_report_privacy\": true, \"splash_skip_time\": 3,"
                    + " \"click_type\": 0, \"click_info_text\": \"点击查看详情\"}", true);
            // A zero-filled body of 256 × 1024 = 262144 bytes, served under files/demo.apk, the
            // URL the download below requests.
            server.addFile("demo.apk", new byte[256 * 1024]);
            // Done before init, the first call made to the SDK.
            KlevinTestSupport.pointAt(server.url());
            Application app = RuntimeEnvironment.getApplication();
            // A list rather than a plain local because the anonymous listener can only capture
            // effectively final locals; the same holds for every collecting list below.
            List<String> answers = new ArrayList<>();

            KlevinManager.init(app, new KlevinConfig.Builder().appId("30008").debugMode(true).build(), new InitializationListener() {
                @Override
                public void onSuccess() {
                    answers.add("init: success");
                }

                @Override
                public void onError(int code, String message) {
                    answers.add("init: error " + code + " " + message);
                }
            });
            // The wait ends as soon as either init callback has added its line, and only that
            // first entry is printed.
            KlevinTestSupport.await(() -> !answers.isEmpty());
            print(answers.get(0));
            ConfigService config = ModuleRouter.getInstance().getService(ConfigService.class);
            // Waits past the init answer until the config service reads the true that the server
            // set, so the print comes after that value has arrived.
            KlevinTestSupport.await(() -> config.getBoolean("disable_report_privacy"));
            print("config: file_log_level=" + config.getInt("file_log_level")
                    + " disable_report_privacy=" + config.getBoolean("disable_report_privacy"));

            IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
            List<ApkTaskState> states = new ArrayList<>();
            // Every call is recorded in states, but a line is printed only when the state differs
            // from the previous call's. Repeated reports in one state therefore give one line,
            // which shows the first progress seen in it.
            downloader.addTaskListener(task -> {
                if (states.isEmpty() || states.get(states.size() - 1) != task.state) {
                    print("task " + task.fileName + ": " + task.state + " " + task.progress + "%");
                }
                states.add(task.state);
            });
            downloader.downloadApk(new DownloadTask.DownloadTaskBuilder(server.url() + "files/demo.apk")
                    .setAppName("演示游戏").setPackageName("com.example.demo").build());
            // There are two waits: first for the task to report INSTALL, then for an Activity
            // start on the application. peek leaves the Intent in place, and
            // getNextStartedActivity then takes it.
            KlevinTestSupport.await(() -> states.contains(ApkTaskState.INSTALL));
            KlevinTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            print("install screen: " + install.getAction() + " " + install.getData());

            // The helpers run strictly one after another, each waiting for its own close callback;
            // those that play video each set the ShadowMediaPlayer provider anew.
            showSplash(server);
            showInterstitial(server);
            showNativeExpress(server);
            showReward(server);
            showInteractive(server);
        }
    }

    /** A splash ad loaded and shown in an activity until its countdown closes it. */
    private static void showSplash(KlevinServer server) throws Exception {
        // Registered under 1001, the same position id the request below asks for.
        server.addAd(1001, KlevinTestSupport.ad(server, 100, "splash.png", null));
        List<SplashAd> splash = new ArrayList<>();
        SplashAd.load(new SplashAdRequest.Builder().setPosId(1001).build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onAdLoaded(SplashAd ad) {
                print("splash: loaded");
                splash.add(ad);
            }

            @Override
            public void onAdLoadError(int code, String message) {
                print("splash: load error " + code + " " + message);
            }
        });
        KlevinTestSupport.await(() -> !splash.isEmpty());
        List<String> closed = new ArrayList<>();
        // The listener is set after the load answers and before getSplashView, so it is in place
        // before the view is attached.
        splash.get(0).setListener(new SplashAd.SplashAdListener() {
            public void onAdShow() {
                print("splash: onAdShow");
            }

            public void onAdClick() {
                print("splash: onAdClick");
            }

            public void onAdClosed() {
                print("splash: onAdClosed");
                closed.add("closed");
            }

            public void onAdSkip() {
                print("splash: onAdSkip");
            }

            public void onAdError(int code, String message) {
                print("splash: onAdError " + code + " " + message);
            }

            public void onAdDetailClosed(int type) {
                print("splash: onAdDetailClosed " + type);
            }
        });
        // windowFocusChanged(true) gives the Activity window focus before the splash view becomes
        // its content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the splash fills the window in both
        // directions.
        activity.setContentView(splash.get(0).getSplashView(activity), new ViewGroup.LayoutParams(-1, -1));
        // Nothing here taps the splash; the wait ends only when onAdClosed adds to closed.
        KlevinTestSupport.await(() -> !closed.isEmpty());
        splash.get(0).destroy();
    }

    /** An interstitial ad loaded, shown, clicked (its landing page opens and closes) and closed. */
    private static void showInterstitial(KlevinServer server) throws Exception {
        // put returns the same JSONObject, so landing_url goes into the ad that addAd stores.
        server.addAd(1002, KlevinTestSupport.ad(server, 0, "interstitial.png", null).put("landing_url", "https://example.com/game"));
        List<InterstitialAd> interstitial = new ArrayList<>();
        InterstitialAd.load(new AdRequest.Builder().setPosId(1002).build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                print("interstitial: loaded");
                interstitial.add(ad);
            }

            @Override
            public void onAdLoadError(int code, String message) {
                print("interstitial: load error " + code + " " + message);
            }
        });
        KlevinTestSupport.await(() -> !interstitial.isEmpty());
        List<String> heard = new ArrayList<>();
        interstitial.get(0).setListener(new InterstitialAd.InterstitialAdListener() {
            public void onAdShow() {
                print("interstitial: onAdShow");
            }

            public void onAdClick() {
                print("interstitial: onAdClick");
            }

            public void onAdClosed() {
                print("interstitial: onAdClosed");
                heard.add("closed");
            }

            public void onAdError(int code, String message) {
                print("interstitial: onAdError " + code + " " + message);
            }

            public void onAdDetailClosed(int type) {
                print("interstitial: onAdDetailClosed " + type);
                heard.add("detailClosed");
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records started Activities instead of launching them, so the interstitial
        // screen is built by hand from the Intent taken off host.
        interstitial.get(0).show(host);
        Intent screen = shadowOf(host).getNextStartedActivity();
        print("interstitial screen: " + screen.getComponent().getShortClassName());
        // The controller is kept, not just the Activity, so the screen can be paused, stopped and
        // destroyed at the end.
        ActivityController<InterstitialAdActivity> activity = Robolectric.buildActivity(InterstitialAdActivity.class, screen).setup();
        activity.get().findViewById(R.id.klevin_iv_interstitial).performClick();
        // The landing page start is recorded on the application, not on host, so the Intent is
        // taken from there.
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        print("landing page: " + landing.getStringExtra(LandingPageActivity.EXTRA_URL));
        // Building the landing page and destroying it at once plays the user opening and leaving
        // it; the detailClosed wait that follows depends on that destroy.
        Robolectric.buildActivity(LandingPageActivity.class, landing).setup().destroy();
        KlevinTestSupport.await(() -> heard.contains("detailClosed"));
        // The close button is tapped only after detailClosed, so the two callbacks come in a known
        // order.
        activity.get().findViewById(R.id.klevin_iv_close).performClick();
        KlevinTestSupport.await(() -> heard.contains("closed"));
        // The finished screen goes, as the system ends it.
        activity.pause().stop().destroy();
    }

    /**
     * Two native express ads, a video and an image one, loaded together and each rendered (the run
     * calls the template page's JS object as the page's script would), shown in a feed, clicked (its
     * landing page opens and closes), closed and destroyed.
     */
    private static void showNativeExpress(KlevinServer server) throws Exception {
        // One card object is put into both ads, so both carry the same title, description and
        // button label.
        JSONObject card = new JSONObject().put("title", "演示游戏").put("desc", "新版本上线").put("btn_label", "下载");
        // Both ads go under position 1003. The first carries a 1024-byte video creative, a
        // duration of 3000 (the figure the MediaInfo below uses) and a cover, and the second
        // carries an image.
        server.addAd(1003, KlevinTestSupport.ad(server, 0, "express.mp4", new byte[1024]).put("card", card)
                .put("video", new JSONObject().put("duration", 3000).put("cover", new JSONObject().put("url", server.url() + "files/cover.png")))
                .put("landing_url", "https://example.com/game"));
        server.addAd(1003, KlevinTestSupport.ad(server, 0, "express.png", null).put("card", card)
                .put("image", new JSONObject().put("url", server.url() + "files/express.png"))
                .put("landing_url", "https://example.com/game"));
        // Every MediaPlayer source reports a 3000 ms duration with no preparation delay, so the
        // video is prepared at once and its length matches the ad's duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<NativeExpressAd> ads = new ArrayList<>();
        // setAdCount(2) asks for both ads in one load; onAdLoaded adds the whole batch at once, so
        // the wait below ends with every loaded ad in the list.
        NativeExpressAd.load(new NativeExpressAdRequest.Builder().setPosId(1003).setAdCount(2).build(),
                new NativeExpressAd.NativeExpressAdLoadListener() {
                    @Override
                    public void onAdLoaded(List<NativeExpressAd> loaded) {
                        print("native express: loaded " + loaded.size());
                        ads.addAll(loaded);
                    }

                    @Override
                    public void onAdLoadError(int code, String message) {
                        print("native express: load error " + code + " " + message);
                    }
                });
        KlevinTestSupport.await(() -> !ads.isEmpty());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        LinearLayout feed = new LinearLayout(activity);
        feed.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(feed);
        // Each ad goes through render, show, optional playback, click, close and destroy before
        // the next starts; heard is new for each ad, so no wait sees the other ad's events.
        for (NativeExpressAd ad : ads) {
            String name = ad.isVideoAd() ? "native video" : "native image";
            List<String> heard = new ArrayList<>();
            ad.setInteractionListener(new NativeExpressAd.AdInteractionListener() {
                public void onRenderSuccess(View view, float width, float height) {
                    print(name + ": onRenderSuccess " + width + "x" + height + " dp");
                    // The rendered view joins the feed only here, on render success.
                    feed.addView(view);
                }

                public void onRenderFailed(View view, int code, String message) {
                    print(name + ": onRenderFailed " + code + " " + message);
                }

                public void onAdShow(View view) {
                    print(name + ": onAdShow");
                    heard.add("show");
                }

                public void onAdClick(View view) {
                    print(name + ": onAdClick");
                }

                public void onAdClose(View view) {
                    print(name + ": onAdClose");
                    heard.add("close");
                }

                public void onAdDetailClosed(int type) {
                    print(name + ": onAdDetailClosed " + type);
                    heard.add("detailClosed");
                }
            });
            ad.setVideoAdListener(new NativeExpressAd.VideoAdListener() {
                public void onVideoLoad(View view) {
                    print(name + ": onVideoLoad");
                }

                public void onVideoStartPlay(View view) {
                    print(name + ": onVideoStartPlay");
                }

                public void onVideoPaused(View view) {
                    print(name + ": onVideoPaused");
                }

                public void onVideoCached(View view) {
                    print(name + ": onVideoCached");
                }

                public void onProgressUpdate(View view, long current, long total) {
                    // heard also serves as a one-time flag, so only the first progress report is
                    // printed.
                    if (!heard.contains("progress")) {
                        print(name + ": onProgressUpdate " + current + "/" + total + " ms (and on every half second)");
                        heard.add("progress");
                    }
                }

                public void onVideoComplete(View view) {
                    print(name + ": onVideoComplete");
                    heard.add("complete");
                }

                public void onVideoError(View view, int what, int extra) {
                    print(name + ": onVideoError " + what + " " + extra);
                }
            });
            // The width of 320 matches the 320 passed to renderSuccess below.
            ad.setAdSize(new AdSize(320, 0));
            ad.setAutoPlayPolicy(0);
            ad.render();
            ViewGroup adView = (ViewGroup) ad.getAdView();
            // The template WebView is the ad view's first child; for the video ad, child 1 holds
            // the player and child 2 is the view clicked to close it.
            WebView webView = (WebView) adView.getChildAt(0);
            // The template has loaded once Robolectric records a loadDataWithBaseURL call; only
            // then is the object registered under the name klevin fetched.
            KlevinTestSupport.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
            WebTemplateView page = (WebTemplateView) shadowOf(webView).getJavascriptInterface("klevin");
            // Called directly, as the template's script would call it; 320 × 240 comes back
            // through onRenderSuccess and is printed as dp.
            page.renderSuccess(320, 240);
            KlevinTestSupport.await(() -> heard.contains("show"));
            if (ad.isVideoAd()) {
                // Robolectric creates no real surface, so onSurfaceTextureAvailable is called by
                // hand on the player's TextureView. With the 3000 ms MediaInfo, the wait for
                // complete ends once playback has run that long on the clock.
                TextureView texture = (TextureView) ((ViewGroup) adView.getChildAt(1)).getChildAt(0);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
                KlevinTestSupport.await(() -> heard.contains("complete"));
            }
            // The click also goes through the page object, and its landing page start is recorded
            // on the application.
            page.click();
            Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            print(name + ": landing page " + landing.getStringExtra(LandingPageActivity.EXTRA_URL));
            Robolectric.buildActivity(LandingPageActivity.class, landing).setup().destroy();
            KlevinTestSupport.await(() -> heard.contains("detailClosed"));
            // Advances the main clock one second, so anything posted with a delay up to then runs
            // before the close.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (ad.isVideoAd()) {
                // The two kinds close differently: the video ad through a tap on the ad view's
                // third child, the image ad through the page object's close.
                adView.getChildAt(2).performClick();
            } else {
                page.close();
            }
            KlevinTestSupport.await(() -> heard.contains("close"));
            ad.destroy();
            // The print shows whether destroy took the view out of feed; nothing else here removes
            // it.
            print(name + ": destroyed, " + (adView.getParent() == null ? "out of the feed" : "still in the feed"));
        }
    }

    /** A reward video loaded, shown, played to its end (rewarded), its end card shown and the ad closed. */
    private static void showReward(KlevinServer server) throws Exception {
        // 64 × 1024 = 65536 bytes of zeros are served as the video creative.
        JSONObject ad = KlevinTestSupport.ad(server, 102, "reward.mp4", new byte[64 * 1024]);
        // The video url reuses the creative_url that ad() set, and getString throws JSONException
        // if that key is absent. The ad is registered under 1003, the id passed to
        // loadAndShowReward next.
        server.addAd(1003, ad.put("video", new JSONObject().put("duration", 5000).put("url", ad.getString("creative_url")))
                .put("card", new JSONObject().put("title", "演示游戏").put("desc", "一起来玩").put("btn_label", "下载")));
        // The 5000 ms here matches the video duration of 5000 in the ad, so playback ends after
        // five seconds of clock time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        List<String> closed = new ArrayList<>();
        // closed is filled by the listener that loadAndShowReward installs, and it is the only
        // sign here that the ad has closed.
        Intent screen = loadAndShowReward(1003, "reward", closed);
        RewardAdActivity activity = Robolectric.buildActivity(RewardAdActivity.class, screen).setup().get();
        // As with the native video, the TextureView in the video container gets its surface by
        // hand, 720 × 1280, so the player has a surface to play on.
        TextureView video = (TextureView) ((ViewGroup) activity.findViewById(R.id.klevin_vv_video_container)).getChildAt(0);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        View endCard = activity.findViewById(R.id.klevin_reward_endcard_root);
        // The end card is polled by visibility rather than through a callback, so the wait ends
        // once it becomes VISIBLE.
        KlevinTestSupport.await(() -> endCard.getVisibility() == View.VISIBLE);
        print("reward: end card " + ((TextView) activity.findViewById(R.id.klevin_reward_endcard_appname)).getText());
        // Closing is a tap on the screen's close view, and the wait below ends on onAdClosed.
        activity.findViewById(R.id.klevin_ad_iv_close).performClick();
        KlevinTestSupport.await(() -> !closed.isEmpty());
    }

    /** A playable reward ad: the page's bridge is called as the page would (shown, loaded, reward reached), then closed. */
    private static void showInteractive(KlevinServer server) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The ZipOutputStream is closed before toByteArray so its end records are written; reading
        // zip inside the try would give an incomplete archive.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            // The page's button calls klevin.rewardReached(), the same object and method the run
            // calls directly below.
            out.write("<button onclick=\"klevin.rewardReached()\">play</button>".getBytes(StandardCharsets.UTF_8));
        }
        // Registered under 1004, the id later passed to loadAndShowReward.
        server.addAd(1004, KlevinTestSupport.ad(server, 302, "play.zip", zip.toByteArray())
                .put("app_name", "演示游戏").put("app_version", "1.0").put("developer", "演示公司"));
        List<String> closed = new ArrayList<>();
        Intent screen = loadAndShowReward(1004, "playable", closed);
        InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class, screen).setup().get();
        // The playable page is the first child of the interactive container.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.fl_interactive_container)).getChildAt(0);
        print("playable: page " + shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView runs no script, so the bridge registered under klevin is fetched
        // and its methods are called in the order the page would use: show, load finished, then
        // reward reached.
        InteractiveBridge bridge = (InteractiveBridge) shadowOf(page).getJavascriptInterface("klevin");
        bridge.show();
        bridge.loadFinished();
        bridge.rewardReached();
        // One second of clock time lets anything the bridge calls posted run before the close tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.klevin_ad_iv_close).performClick();
        KlevinTestSupport.await(() -> !closed.isEmpty());
    }

    /** Loads the position's reward ad, shows it with a listener that prints each call and gives the screen it starts. */
    private static Intent loadAndShowReward(long posId, String name, List<String> closed) throws Exception {
        List<RewardAd> reward = new ArrayList<>();
        // The request asks for posId, so the caller must have added an ad under that id.
        RewardAd.load(new RewardAdRequest.Builder().setPosId(posId).build(), new RewardAd.RewardAdLoadListener() {
            @Override
            public void onAdLoaded(RewardAd ad) {
                print(name + ": loaded");
                reward.add(ad);
            }

            @Override
            public void onAdLoadError(int code, String message) {
                print(name + ": load error " + code + " " + message);
            }
        });
        // Waits only for onAdLoaded; a load error is printed but adds nothing, so this wait does
        // not end on it.
        KlevinTestSupport.await(() -> !reward.isEmpty());
        // The listener goes on before show so onAdShow and every later call reach it; onAdClosed
        // is the one call that reports back, through the caller's list.
        reward.get(0).setListener(new RewardAd.RewardAdListener() {
            public void onAdShow() {
                print(name + ": onAdShow");
            }

            public void onAdClick() {
                print(name + ": onAdClick");
            }

            public void onAdClosed() {
                print(name + ": onAdClosed");
                closed.add("closed");
            }

            public void onAdSkip() {
                print(name + ": onAdSkip");
            }

            public void onAdError(int code, String message) {
                print(name + ": onAdError " + code + " " + message);
            }

            public void onAdDetailClosed(int type) {
                print(name + ": onAdDetailClosed " + type);
            }

            public void onReward() {
                print(name + ": onReward");
            }

            public void onVideoComplete() {
                print(name + ": onVideoComplete");
            }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        reward.get(0).show(host);
        // The start is recorded rather than launched, so the Intent is taken here and returned for
        // the caller to build the matching Activity class.
        Intent screen = shadowOf(host).getNextStartedActivity();
        print(name + ": screen " + screen.getComponent().getShortClassName());
        return screen;
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
    }
}
