/*
 * Drives the splash ad end to end against a local KlevinServer: setUp initialises the SDK with a
 * splash config and waits until the config service has applied it. Each test then registers an ad
 * on the server, and show loads and displays it. The test checks the listener callbacks, recorded
 * as strings in calls, and the tracking and report requests the server received. Every test relies
 * on setUp running first, and calls is shared between show, the listener and the assertions.
 */
package com.tencent.klevin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.R;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.ads.view.SplashAdView;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.server.KlevinServer;
import com.tencent.klevin.service.ConfigService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private KlevinServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks and await conditions may touch this list from other threads than the test thread,
     * so it is synchronized; entries are method names, with arguments appended where a callback
     * has them.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private SplashAd splash;

    @Before
    public void setUp() throws Exception {
        KlevinTestSupport.reset();
        server = new KlevinServer();
        KlevinTestSupport.pointAt(server.url());
        // Template 101, which the video test uses, is given its own click_type here, apart from
        // the top-level one.
        server.setConfig("30008", "{\"splash_skip_time\": 3, \"click_type\": 0, \"click_info_text\": \"点击查看\","
                + " \"templates\": {\"101\": {\"click_type\": 1}}}", true);
        assertEquals("success", KlevinTestSupport.init(app, new KlevinConfig.Builder().appId("30008").build()));
        ConfigService config = ModuleRouter.getInstance().getService(ConfigService.class);
        // Init returns before the remote config is applied, so the tests would otherwise race
        // against the server's answer; a skip time of 3 proves the answer above took effect.
        KlevinTestSupport.await(() -> config.getInt("splash_skip_time") == 3);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Loads the position's splash and shows it in an activity, as the app does. */
    private SplashAdView show(long posId) throws Exception {
        List<SplashAd> loaded = new ArrayList<>();
        // The 320 by 470 size matches the size handed to the video surface later; loading is
        // asynchronous and only the first loaded ad is kept.
        SplashAd.load(new SplashAdRequest.Builder().setPosId(posId).setAdSize(320, 470).build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onAdLoaded(SplashAd ad) {
                loaded.add(ad);
            }

            @Override
            public void onAdLoadError(int code, String message) {
                calls.add("onAdLoadError " + code);
            }
        });
        KlevinTestSupport.await(() -> !loaded.isEmpty());
        splash = loaded.get(0);
        // The recorder is attached before the view exists, so onAdShow cannot be missed.
        splash.setListener(KlevinTestSupport.recorder(SplashAd.SplashAdListener.class, calls));
        // The activity is created, resumed and given window focus before the splash view is
        // attached to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        SplashAdView view = loaded.get(0).getSplashView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(-1, -1));
        return view;
    }

    @Test
    public void imageSplashIsSeenClickedAndClosedWithItsLandingPage() throws Exception {
        server.addAd(7001, KlevinTestSupport.ad(server, 100, "splash.png", null).put("landing_url", "https://example.com/land"));
        SplashAdView view = show(7001);
        KlevinTestSupport.await(() -> calls.contains("onAdShow"));
        // The creative is shown from a file under the SDK's ad directory, so the image was
        // downloaded and cached before display.
        assertTrue(view.getAdInfo().getCreativeLocalFile().startsWith(SdkEnvironment.getInstance().getAdDir().getPath()));
        // Track kind 1 carries the impression and the first report carries show_success, per the
        // assertions below.
        KlevinTestSupport.await(() -> KlevinTestSupport.tracks(server, 1).size() == 1 && !server.reports().isEmpty());
        assertTrue(KlevinTestSupport.tracks(server, 1).get(0).contains("imp=ad_imp"));
        assertEquals("show_success", server.reports().get(0).getString("event"));

        view.findViewById(R.id.klevin_ll_compliance).performClick();
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.com/land", landing.getStringExtra(LandingPageActivity.EXTRA_URL));
        // Building and destroying the landing activity is what closes its page; that produces
        // onAdDetailClosed with argument 1 and then the splash's own onAdClosed.
        Robolectric.buildActivity(LandingPageActivity.class, landing).setup().destroy();
        KlevinTestSupport.await(() -> calls.contains("onAdClosed") && KlevinTestSupport.tracks(server, 2).size() == 1);
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdDetailClosed 1", "onAdClosed"), calls);
        assertTrue(KlevinTestSupport.tracks(server, 2).get(0).contains("click=ad_click&delivery=landing_page"));
    }

    @Test
    public void deeplinkClickIsHeardBeforeTheCloseThatDestroysTheSplash() throws Exception {
        server.addAd(7005, KlevinTestSupport.ad(server, 100, "splash.png", null).put("deeplink", "game://open"));
        KlevinTestSupport.installDeeplinkApp(app, "game://open");
        SplashAdView view = show(7005);
        SplashAd.SplashAdListener recorder = KlevinTestSupport.recorder(SplashAd.SplashAdListener.class, calls);
        // The proxy forwards every callback to the recorder first and destroys the splash inside
        // onAdClosed. If the click were delivered after the close, it would reach a destroyed ad
        // and be missing from calls.
        splash.setListener((SplashAd.SplashAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SplashAd.SplashAdListener.class}, (proxy, method, args) -> {
                    method.invoke(recorder, args);
                    if (method.getName().equals("onAdClosed")) {
                        splash.destroy();
                    }
                    // All listener methods are void, so null is the only value to return.
                    return null;
                }));
        KlevinTestSupport.await(() -> calls.contains("onAdShow"));
        view.findViewById(R.id.klevin_ll_compliance).performClick();
        // With the deeplink app installed, the click starts the deeplink itself instead of a
        // landing page.
        assertEquals(Uri.parse("game://open"), shadowOf(app).getNextStartedActivity().getData());
        KlevinTestSupport.await(() -> calls.contains("onAdClosed"));
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdClosed"), calls);
    }

    @Test
    public void skipAndCountdownEachCloseOnce() throws Exception {
        server.addAd(7002, KlevinTestSupport.ad(server, 100, "splash.png", null));
        SplashAdView view = show(7002);
        KlevinTestSupport.await(() -> calls.contains("onAdShow"));
        // The countdown view doubles as the skip button.
        view.findViewById(R.id.klevin_tv_countdown).performClick();
        // The condition never holds, so this only lets time pass; a second onAdClosed, from the
        // countdown also firing, would show up in calls.
        KlevinTestSupport.await(() -> false);
        assertEquals(Arrays.asList("onAdShow", "onAdSkip", "onAdClosed"), calls);

        calls.clear();
        // A second splash is left alone, so it closes through its countdown alone, without
        // onAdSkip.
        show(7002);
        KlevinTestSupport.await(() -> false);
        assertEquals(Arrays.asList("onAdShow", "onAdClosed"), calls);
    }

    @Test
    public void videoSplashPlaysAndOpensItsDownloadOnSwipeUp() throws Exception {
        server.addAd(7003, KlevinTestSupport.ad(server, 101, "splash.mp4", new byte[1024])
                .put("download_url", server.url() + "files/game.apk"));
        server.addFile("game.apk", new byte[2048]);
        // Every media source reports a 5000 ms duration, which lets the shadowed player prepare
        // the video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        SplashAdView view = show(7003);
        TextureView texture = (TextureView) ((ViewGroup) view.findViewById(R.id.klevin_vv_videoview_container)).getChildAt(0);
        // The texture view gets no surface of its own here, so its listener is called by hand to
        // give the player one and start playback.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        KlevinTestSupport.await(() -> calls.contains("onAdShow"));
        long now = SystemClock.uptimeMillis();
        // Down at y 400 and up at y 300 100 ms later is a 100-pixel upward drag; it is recorded as
        // a swipe-up click that starts the APK download.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        KlevinTestSupport.await(() -> KlevinTestSupport.tracks(server, 2).size() > 0 && KlevinTestSupport.tracks(server, 3).size() > 0);
        assertTrue(KlevinTestSupport.tracks(server, 6).get(0).contains("play=ad_play_start"));
        assertTrue(KlevinTestSupport.tracks(server, 2).get(0).contains("click=swipeup&delivery=download"));
        assertTrue(KlevinTestSupport.tracks(server, 3).get(0).contains("download=ad_apk_download_start"));
        assertEquals(Arrays.asList("onAdShow", "onAdClick"), calls);
    }

    @Test
    public void unknownTemplateReportsAnErrorAndCloses() throws Exception {
        server.addAd(7004, KlevinTestSupport.ad(server, 999, "splash.png", null));
        show(7004);
        KlevinTestSupport.await(() -> calls.contains("onAdClosed"));
        // Only the first two callbacks are checked; the parse failure comes first and the splash
        // then closes itself.
        assertEquals(Arrays.asList("onAdError " + ExpressErrorCode.AD_REQUEST_PARSEDATA_FAIL.code, "onAdClosed"), calls.subList(0, 2));
    }
}
