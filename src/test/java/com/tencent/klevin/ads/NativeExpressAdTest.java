/*
 * Exercises native express ads: loading several per request, rendering their HTML template in a
 * WebView, impressions, clicks, downloads, render timeouts and the inline video player. setUp
 * inits the SDK against a fresh local server and makes every media source report 3000 ms. load
 * fetches ads and then clears the call log, so render's listeners, which append each callback to
 * calls, start from an empty log. render returns once template HTML reaches the WebView, and show
 * puts the view in a focused activity and has the page report success. The view helpers depend on
 * the ad view's child order: index 0 is the WebView, 1 the video player, 2 the close control.
 */
package com.tencent.klevin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.ad.AppDownloadListener;
import com.tencent.klevin.ads.ad.NativeExpressAd;
import com.tencent.klevin.ads.ad.NativeExpressAdRequest;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.ads.widget.express.ExpressVideoPlayer;
import com.tencent.klevin.ads.widget.template.WebTemplateView;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.server.KlevinServer;
import com.tencent.klevin.utils.StringUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NativeExpressAdTest {
    private KlevinServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        KlevinTestSupport.reset();
        server = new KlevinServer();
        KlevinTestSupport.pointAt(server.url());
        assertEquals("success", KlevinTestSupport.init(app, new KlevinConfig.Builder().appId("30008").build()));
        // Every source reports a 3000 ms duration, matching the duration in videoAd; the video
        // test adds its own info for one broken source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static JSONObject imageAd(KlevinServer server) throws Exception {
        // The card and icon fields fill the template placeholders, as the template test checks
        // with {TITLE}, {DESCRIPTION}, {BTN_LABEL} and {APP_ICON_URL}.
        return KlevinTestSupport.ad(server, 0, "express.png", null)
                .put("image", new JSONObject().put("url", server.url() + "files/express.png"))
                .put("app_icon_url", "https://example.com/icon.png")
                .put("card", new JSONObject().put("title", "新游戏").put("desc", "今天上线").put("btn_label", "下载"));
    }

    private static JSONObject videoAd(KlevinServer server, String name) throws Exception {
        // The video file is 1024 zero bytes; only its duration comes from the media provider.
        return KlevinTestSupport.ad(server, 0, name, new byte[1024])
                .put("video", new JSONObject().put("duration", 3000).put("cover", new JSONObject().put("url", "https://example.com/cover.png")));
    }

    private List<NativeExpressAd> load(NativeExpressAdRequest request) throws Exception {
        List<NativeExpressAd> loaded = new ArrayList<>();
        NativeExpressAd.load(request, new NativeExpressAd.NativeExpressAdLoadListener() {
            @Override
            public void onAdLoaded(List<NativeExpressAd> ads) {
                loaded.addAll(ads);
                calls.add("loaded");
            }

            @Override
            public void onAdLoadError(int code, String message) {
                calls.add("loadError " + code);
            }
        });
        // Waits for the first callback, success or error, then clears the log; after an error the
        // returned list is empty.
        KlevinTestSupport.await(() -> !calls.isEmpty());
        calls.clear();
        return loaded;
    }

    /** Loads the position's first ad, sets the listeners that write down each call, and renders it. */
    private NativeExpressAd render(NativeExpressAdRequest request, int autoPlayPolicy) throws Exception {
        // get(0) throws if the load returned no ads.
        NativeExpressAd ad = load(request).get(0);
        ad.setInteractionListener(new NativeExpressAd.AdInteractionListener() {
            public void onRenderSuccess(View view, float width, float height) {
                // Width and height are cast to int so the entry is stable: 320.0 and 240.0 give
                // "renderSuccess 320x240".
                calls.add("renderSuccess " + (int) width + "x" + (int) height);
            }

            public void onRenderFailed(View view, int code, String message) {
                calls.add("renderFailed " + code);
            }

            public void onAdShow(View view) {
                calls.add("show");
            }

            public void onAdClick(View view) {
                calls.add("click");
            }

            public void onAdClose(View view) {
                calls.add("close");
            }

            public void onAdDetailClosed(int type) {
                calls.add("detailClosed " + type);
            }
        });
        ad.setVideoAdListener(new NativeExpressAd.VideoAdListener() {
            public void onVideoLoad(View view) {
                calls.add("videoLoad");
            }

            public void onVideoStartPlay(View view) {
                calls.add("videoStart");
            }

            public void onVideoPaused(View view) {
                calls.add("videoPaused");
            }

            public void onVideoCached(View view) {
                calls.add("videoCached");
            }

            public void onProgressUpdate(View view, long current, long total) {
                // Progress fires repeatedly, so it is logged only once to keep the expected
                // sequence fixed.
                if (!calls.contains("videoProgress")) {
                    calls.add("videoProgress");
                }
            }

            public void onVideoComplete(View view) {
                calls.add("videoComplete");
            }

            public void onVideoError(View view, int what, int extra) {
                calls.add("videoError " + what);
            }
        });
        // The reported size comes from the page's renderSuccess call, 320x240 in show, not from
        // this AdSize.
        ad.setAdSize(new AdSize(320, 0));
        ad.setAutoPlayPolicy(autoPlayPolicy);
        ad.render();
        // render returns before any render result; tests decide when the page reports success.
        KlevinTestSupport.await(() -> shadowOf(webView(ad)).getLastLoadDataWithBaseURL() != null);
        return ad;
    }

    /** Puts the ad's view in a focused activity, and the page reports that it has rendered. */
    private void show(NativeExpressAd ad) throws InterruptedException {
        // The activity is set up and given window focus before the ad view is added to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        activity.setContentView(ad.getAdView(), new ViewGroup.LayoutParams(-1, -2));
        // The page reports that it rendered at 320x240, which the listener logs before onAdShow.
        page(ad).renderSuccess(320, 240);
        KlevinTestSupport.await(() -> calls.contains("show"));
    }

    private static WebView webView(NativeExpressAd ad) {
        return (WebView) ((ViewGroup) ad.getAdView()).getChildAt(0);
    }

    /** The template page's JS object, which the page calls. */
    private static WebTemplateView page(NativeExpressAd ad) {
        // The page's Java object is the one registered on the WebView under the name "klevin".
        return (WebTemplateView) shadowOf(webView(ad)).getJavascriptInterface("klevin");
    }

    private static ExpressVideoPlayer player(NativeExpressAd ad) {
        return (ExpressVideoPlayer) ((ViewGroup) ad.getAdView()).getChildAt(1);
    }

    /** The player's surface arrives, as it does once the view is on screen. */
    private static void giveSurface(NativeExpressAd ad) {
        TextureView texture = (TextureView) player(ad).getChildAt(0);
        // Robolectric never attaches a real window, so the surface callback is invoked by hand at
        // 320x180.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    private static void tapPlayButton(NativeExpressAd ad) {
        ((ViewGroup) player(ad).getChildAt(1)).getChildAt(4).performClick();
    }

    private static void pass(long millis) {
        // Advances the main looper's clock by the given time, running every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static NativeExpressAdRequest request(long posId, int count) {
        return new NativeExpressAdRequest.Builder().setPosId(posId).setAdCount(count).build();
    }

    @Test
    public void loadGivesOneAdForEachAdTheServerHasUpToTheCount() throws Exception {
        server.addAd(6001, imageAd(server));
        server.addAd(6001, videoAd(server, "express.mp4"));
        // Asking for 3 gives only the two registered ads, in the order the server holds them:
        // image first, then video.
        List<NativeExpressAd> all = load(request(6001, 3));
        assertEquals(2, all.size());
        assertFalse(all.get(0).isVideoAd());
        assertTrue(all.get(1).isVideoAd());
        // Asking for 1 caps the result at one ad even though two are available.
        assertEquals(1, load(request(6001, 1)).size());
    }

    @Test
    public void imageAdRendersItsTemplateIsShownClickedAndClosed() throws Exception {
        server.addFile("express.html", "<p>{TITLE}|{DESCRIPTION}|{BTN_LABEL}|{APP_ICON_URL}</p>".getBytes(StandardCharsets.UTF_8));
        server.addAd(6002, imageAd(server).put("web_template_url", server.url() + "files/express.html")
                .put("landing_url", "https://example.com/game"));
        NativeExpressAd ad = render(request(6002, 1), 1);
        assertEquals("<p>新游戏|今天上线|下载|https://example.com/icon.png</p>",
                shadowOf(webView(ad)).getLastLoadDataWithBaseURL().data);
        show(ad);
        assertEquals(Arrays.asList("renderSuccess 320x240", "show"), calls);
        // One request to track 1 is sent after the ad is shown.
        KlevinTestSupport.await(() -> KlevinTestSupport.tracks(server, 1).size() == 1);

        page(ad).click();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/game", landing.getStringExtra(LandingPageActivity.EXTRA_URL));
        // Destroying the landing page yields detailClosed 1 and a click track delivered to
        // landing_page.
        Robolectric.buildActivity(LandingPageActivity.class, landing).setup().destroy();
        KlevinTestSupport.await(() -> calls.contains("detailClosed 1") && KlevinTestSupport.tracks(server, 2).size() == 1);
        assertTrue(KlevinTestSupport.tracks(server, 2).get(0).contains("delivery=landing_page"));
        pass(1000);
        page(ad).close();
        KlevinTestSupport.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("renderSuccess 320x240", "show", "click", "detailClosed 1", "close"), calls);

        View view = ad.getAdView();
        ad.destroy();
        assertNull(view.getParent());
        // After destroy the view is detached from its parent and still only one impression track
        // was sent.
        assertEquals(1, KlevinTestSupport.tracks(server, 1).size());
    }

    @Test
    public void anAdDestroyedBeforeItIsSeenStopsWatchingForItsImpression() throws Exception {
        server.addAd(6009, imageAd(server));
        NativeExpressAd ad = render(request(6009, 1), 1);
        // The page reports success, but show is never called, so the view is never on a focused
        // screen.
        page(ad).renderSuccess(320, 240);
        KlevinTestSupport.await(() -> calls.contains("renderSuccess 320x240"));
        ad.destroy();
        pass(1000);
        // A second after destroy the main looper holds no scheduled task; getNextScheduledTaskTime
        // gives ZERO when the queue is empty.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aClickThatDownloadsTheAppTellsTheDownloadListenerAndThePage() throws Exception {
        // A 4096-byte file served as the app's download.
        server.addFile("game.apk", new byte[4096]);
        server.addAd(6008, imageAd(server).put("download_url", server.url() + "files/game.apk"));
        NativeExpressAd ad = render(request(6008, 1), 1);
        List<String> download = Collections.synchronizedList(new ArrayList<String>());
        ad.setDownloadListener(new AppDownloadListener() {
            public void onDownloadStart() {
                download.add("start");
            }

            public void onDownloadProgress(int percent) {
            }

            public void onDownloadPaused() {
                download.add("paused");
            }

            public void onDownloadFailed() {
                download.add("failed");
            }

            public void onDownloadFinished() {
                download.add("finished");
            }

            public void onInstalled() {
                download.add("installed");
            }
        });
        show(ad);
        page(ad).click();
        KlevinTestSupport.await(() -> download.contains("finished") && KlevinTestSupport.tracks(server, 2).size() == 1);
        // Only start and finished reach the download listener; no pause or failure happens.
        assertEquals(Arrays.asList("start", "finished"), download);
        // The page also hears of the download through script that calls klevinDownload.
        assertTrue(shadowOf(webView(ad)).getLastEvaluatedJavascript().contains("klevinDownload('"));
        assertTrue(KlevinTestSupport.tracks(server, 2).get(0).contains("delivery=download"));
    }

    @Test
    public void aTemplateThatCannotBeFetchedFallsBackToTheBuiltInOne() throws Exception {
        server.addAd(6003, imageAd(server).put("web_template_url", server.url() + "files/missing.html"));
        NativeExpressAd ad = render(request(6003, 1), 1);
        String page = shadowOf(webView(ad)).getLastLoadDataWithBaseURL().data;
        // The built-in page fills the title, wires the renderSuccess hook and leaves no
        // placeholder.
        assertTrue(page.contains("新游戏") && page.contains("klevin.renderSuccess") && !page.contains("{TITLE}"));
    }

    @Test
    public void aPageThatDoesNotRenderIn5SecondsFails() throws Exception {
        server.addAd(6004, imageAd(server));
        WebTemplateView page = page(render(request(6004, 1), 1));
        // At 4900 ms no render result has been logged.
        pass(4900);
        assertEquals(Collections.emptyList(), calls);
        // Waits until the 5-second timeout logs its failure.
        KlevinTestSupport.await(() -> !calls.isEmpty());
        // A success that comes after the timeout is ignored: the log holds only the failure.
        page.renderSuccess(320, 240);
        pass(1000);
        assertEquals(Collections.singletonList("renderFailed " + ExpressErrorCode.AD_WEB_RENDER_TIMEOUT.code), calls);
    }

    @Test
    public void videoAdPlaysItsCachedVideoAndEachVideoCallReachesTheAppOnce() throws Exception {
        server.addAd(6005, videoAd(server, "express.mp4"));
        // Policy 0 here starts the video once it has a surface, without a tap.
        NativeExpressAd ad = render(request(6005, 1), 0);
        show(ad);
        giveSurface(ad);
        KlevinTestSupport.await(() -> calls.contains("videoProgress"));
        // The first tap pauses playback; after a second the next tap resumes it, and it plays to
        // its 3000 ms end.
        tapPlayButton(ad);
        KlevinTestSupport.await(() -> calls.contains("videoPaused"));
        pass(1000);
        tapPlayButton(ad);
        KlevinTestSupport.await(() -> calls.contains("videoComplete"));
        // Each video call appears once, except videoStart, which fires again on resume.
        assertEquals(Arrays.asList("videoCached", "videoLoad", "videoStart", "videoProgress", "videoPaused", "videoStart",
                "videoComplete"), calls.stream().filter(call -> call.startsWith("video")).collect(Collectors.toList()));
        pass(1000);
        ((ViewGroup) ad.getAdView()).getChildAt(2).performClick();
        KlevinTestSupport.await(() -> calls.contains("close"));
        assertEquals(Arrays.asList("renderSuccess 320x240", "show", "click", "close"),
                calls.stream().filter(call -> !call.startsWith("video")).collect(Collectors.toList()));

        calls.clear();
        server.addAd(6006, videoAd(server, "broken.mp4"));
        // The cached file's path is the ad directory plus hashKey of the video URL plus ".mp4", so
        // media info can be tied to exactly the file the player opens.
        String broken = new File(SdkEnvironment.getInstance().getAdDir(),
                StringUtils.hashKey(server.url() + "files/broken.mp4") + ".mp4").getPath();
        ShadowMediaPlayer.MediaInfo error = new ShadowMediaPlayer.MediaInfo(3000, 0);
        // At 500 ms this source reports an error with what = 1 and extra = -1004.
        error.scheduleErrorAtOffset(500, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), error);
        NativeExpressAd brokenAd = render(request(6006, 1), 0);
        giveSurface(brokenAd);
        KlevinTestSupport.await(() -> calls.contains("videoError 1"));
        // The error reaches the app exactly once.
        assertEquals(1, Collections.frequency(calls, "videoError 1"));
    }

    @Test
    public void muteAndAutoPlayFollowTheRequestAndThePolicy() throws Exception {
        server.addAd(6007, videoAd(server, "express.mp4"));
        // A request that does not set mute gives a player that is muted and starts by itself.
        NativeExpressAd muted = render(request(6007, 1), 0);
        giveSurface(muted);
        KlevinTestSupport.await(() -> calls.contains("videoStart"));
        assertTrue(player(muted).isMute());

        // Policy 1 plays by itself on Wi-Fi only; on mobile data the video waits for the play button.
        calls.clear();
        KlevinTestSupport.wifi(false);
        // setMute(false) on the request gives an unmuted player.
        NativeExpressAd unmuted = render(new NativeExpressAdRequest.Builder().setPosId(6007).setMute(false).build(), 1);
        page(unmuted).renderSuccess(320, 240);
        giveSurface(unmuted);
        KlevinTestSupport.await(() -> calls.contains("renderSuccess 320x240"));
        // Two seconds on mobile data pass without videoStart, so policy 1 did not autoplay.
        pass(2000);
        assertFalse(calls.contains("videoStart"));
        assertFalse(player(unmuted).isMute());
        tapPlayButton(unmuted);
        KlevinTestSupport.await(() -> calls.contains("videoStart"));

        calls.clear();
        KlevinTestSupport.wifi(true);
        // With Wi-Fi back, policy 1 starts the video once a surface arrives.
        giveSurface(render(request(6007, 1), 1));
        KlevinTestSupport.await(() -> calls.contains("videoStart"));
    }
}
