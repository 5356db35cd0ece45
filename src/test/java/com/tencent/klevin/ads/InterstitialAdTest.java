/*
 * Drives interstitial ads end to end under Robolectric. Each test resets the SDK, starts a fresh
 * local ad server, points the SDK at it and inits it, then registers ad JSON per position id. load
 * records load errors into the shared calls log and waits for either an ad or a new entry. show
 * registers an ad, loads it, attaches a recorder that writes each listener call into the same log,
 * shows it from host and returns the intent it started. Tests build that activity from the intent,
 * click its views, then compare the ordered log and the track requests the server received.
 */
package com.tencent.klevin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.R;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.view.InterstitialAdActivity;
import com.tencent.klevin.ads.view.InterstitialWebAdActivity;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.server.KlevinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    /**
     * Created anew for every test and closed in tearDown; one test closes it early so that later
     * requests find nothing listening.
     */
    private KlevinServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered log of listener calls that tests compare as a whole; wrapped with synchronizedList
     * so each add from a callback and each read by the test is atomic.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Plain set-up activity used only to launch ads, so getNextStartedActivity on its shadow
     * yields the ad's screen.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        // Reset comes before pointAt and init so SDK state from an earlier test cannot carry over.
        KlevinTestSupport.reset();
        server = new KlevinServer();
        KlevinTestSupport.pointAt(server.url());
        assertEquals("success", KlevinTestSupport.init(app, new KlevinConfig.Builder().appId("30008").build()));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Loads the position's interstitial: the ad, or null after the error code is recorded. */
    private InterstitialAd load(long posId) throws InterruptedException {
        List<InterstitialAd> loaded = new ArrayList<>();
        // Log size before this load, so the wait below ends on this load's own error rather than
        // one logged earlier; in the first test the second load starts with answered = 1.
        int answered = calls.size();
        InterstitialAd.load(new AdRequest.Builder().setPosId(posId).build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(InterstitialAd loadedAd) {
                loaded.add(loadedAd);
            }

            @Override
            public void onAdLoadError(int code, String message) {
                calls.add("onAdLoadError " + code);
            }
        });
        // Ends when either listener fires: an ad arrives or one more call is logged.
        KlevinTestSupport.await(() -> !loaded.isEmpty() || calls.size() > answered);
        // A null result means an error entry was logged instead.
        return loaded.isEmpty() ? null : loaded.get(0);
    }

    /** Loads the position's interstitial, shows it and gives the screen it opens. */
    private Intent show(long posId, JSONObject ad) throws Exception {
        server.addAd(posId, ad);
        // The position must yield an ad here, since the listener is set on element 0 straight
        // away.
        List<InterstitialAd> loaded = Collections.singletonList(load(posId));
        loaded.get(0).setListener(KlevinTestSupport.recorder(InterstitialAd.InterstitialAdListener.class, calls));
        loaded.get(0).show(host);
        // Null when show starts no screen, as the expired-ad test checks.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void loadAnswersWithTheErrorOfWhatFailed() throws Exception {
        // No ad is registered for 9001, so the server has nothing to give.
        load(9001);
        // The creative URL names a file the server does not hold, so the image fetch fails after
        // the ad itself loads.
        server.addAd(9002, KlevinTestSupport.ad(server, 100, "gone.png", null).put("creative_url", server.url() + "files/none.png"));
        load(9002);
        // The ad server's address set to a host that answers with a file that is no JSON.
        server.addFile("v2/ssp/get_ads_comp", "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
        KlevinTestSupport.pointAt(server.url() + "files/");
        load(9003);
        // With the server closed nothing answers, so the fourth load fails at the network level.
        server.close();
        load(9004);
        // One entry per load, in call order, because each load waits for its own answer before the
        // next starts.
        assertEquals(Arrays.asList("onAdLoadError " + ExpressErrorCode.AD_NO_AD.code,
                "onAdLoadError " + ExpressErrorCode.AD_IMAGE_DOWNLOAD_ERROR.code,
                "onAdLoadError " + ExpressErrorCode.AD_REQUEST_PARSEDATA_FAIL.code,
                "onAdLoadError " + ExpressErrorCode.AD_REQUEST_NETWORK_ERROR.code), calls);
    }

    @Test
    public void imageInterstitialIsShownClickedAndClosed() throws Exception {
        Intent screen = show(8001, KlevinTestSupport.ad(server, 0, "inter.png", null).put("landing_url", "http://example.com/a"));
        assertEquals(InterstitialAdActivity.class.getName(), screen.getComponent().getClassName());
        // setup runs the activity through create, start and resume so its views exist and can be
        // clicked.
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, screen).setup();
        controller.get().findViewById(R.id.klevin_iv_interstitial).performClick();
        // The click starts the landing page on the application, carrying the ad's landing URL in
        // the "url" extra.
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").equals("http://example.com/a"));
        controller.get().findViewById(R.id.klevin_iv_close).performClick();
        // Waits for three callbacks and one request to track 2, since the track request arrives
        // after the callbacks.
        KlevinTestSupport.await(() -> calls.size() == 3 && KlevinTestSupport.tracks(server, 2).size() == 1);
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdClosed"), calls);
        // The track-2 request carries the kind of click and where it delivered the user.
        assertTrue(KlevinTestSupport.tracks(server, 2).get(0).contains("click=ad_click&delivery=landing_page"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void clickOpensTheDeeplinkOnlyWhenAnAppAnswersIt() throws Exception {
        // The ad carries both a deeplink and a landing URL, so the click must pick one.
        JSONObject ad = KlevinTestSupport.ad(server, 0, "inter.png", null).put("deeplink", "game://open")
                .put("landing_url", "http://example.com/a");
        InterstitialAdActivity first = Robolectric.buildActivity(InterstitialAdActivity.class, show(8005, ad)).setup().get();
        first.findViewById(R.id.klevin_iv_interstitial).performClick();
        assertEquals(LandingPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        KlevinTestSupport.installDeeplinkApp(app, "game://open");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // show registers the same JSON again for 8005, so the second load gets an ad too.
        InterstitialAdActivity second = Robolectric.buildActivity(InterstitialAdActivity.class, show(8005, ad)).setup().get();
        second.findViewById(R.id.klevin_iv_interstitial).performClick();
        // With a handler installed the click starts an intent whose data is the deeplink URI.
        assertEquals(Uri.parse("game://open"), shadowOf(app).getNextStartedActivity().getData());
        // Two click tracks in all: the first click's landing_page and this one's deeplink.
        KlevinTestSupport.await(() -> KlevinTestSupport.tracks(server, 2).size() == 2);
        // The message is the full track list, printed if the assertion fails.
        assertTrue(String.valueOf(server.tracks()), server.tracks().contains("/track/2?click=ad_click&delivery=deeplink"));
    }

    @Test
    public void webInterstitialFillsItsTemplateAndHearsItsPage() throws Exception {
        // The template's {TITLE} and {DESCRIPTION} are filled from the card's title and desc.
        server.addFile("inter.html", "<p>{TITLE}: {DESCRIPTION}</p>".getBytes(StandardCharsets.UTF_8));
        Intent screen = show(8002, KlevinTestSupport.ad(server, 0, "inter.png", null)
                .put("web_template_url", server.url() + "files/inter.html")
                .put("card", new JSONObject().put("title", "新游戏").put("desc", "今天上线")));
        assertEquals(InterstitialWebAdActivity.class.getName(), screen.getComponent().getClassName());
        InterstitialWebAdActivity activity = Robolectric.buildActivity(InterstitialWebAdActivity.class, screen).setup().get();
        // The template is fetched in the background, so the test waits until HTML reaches the
        // WebView.
        KlevinTestSupport.await(() -> shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>新游戏: 今天上线</p>", shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
        // click and close are called directly, as the page's script would call them.
        activity.click();
        activity.close();
        KlevinTestSupport.await(() -> calls.size() == 3);
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdClosed"), calls);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webInterstitialFallsBackToTheBuiltInTemplate() throws Exception {
        // missing.html is never registered, so the template fetch fails and the screen uses its
        // built-in page.
        Intent screen = show(8003, KlevinTestSupport.ad(server, 0, "inter.png", null)
                .put("web_template_url", server.url() + "files/missing.html")
                .put("card", new JSONObject().put("title", "新游戏")));
        InterstitialWebAdActivity activity = Robolectric.buildActivity(InterstitialWebAdActivity.class, screen).setup().get();
        KlevinTestSupport.await(() -> shadowOf(webView(activity)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data;
        // The built-in page still shows the title, wires the click hook and leaves no placeholder
        // unreplaced.
        assertTrue(page.contains("新游戏") && page.contains("klevin.click()") && !page.contains("{TITLE}"));
    }

    @Test
    public void expiredInterstitialIsNotShown() throws Exception {
        // The expiry time lies one second in the past when the ad is shown.
        Intent screen = show(8004, KlevinTestSupport.ad(server, 0, "inter.png", null)
                .put("expire_time", System.currentTimeMillis() - 1000));
        // An expired ad starts no screen; the listener logs one onAdError with the expiry code.
        assertNull(screen);
        assertEquals(Collections.singletonList("onAdError " + ExpressErrorCode.AD_EXPIRED.code), calls);
    }

    /**
     * Takes the first child of the activity's content frame as its WebView.
     */
    private static WebView webView(Activity activity) {
        return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
