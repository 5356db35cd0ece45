/*
 * Robolectric tests for the Unity adapters. UnityAdapterConfiguration.initAdn brings up the
 * UnityAds SDK and UnityBannerAdapter loads banners. Every callback appends to events, and each
 * loaded ad is kept in loaded. Because the SDK finishes initialising off the main thread, runFor
 * alternates virtual looper time with real sleeps. setUp clears the SDK's static initialised and
 * initializing flags by reflection, so every test begins from an uninitialised SDK.
 */
package com.bytedance.msdk.adapter.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.TTAbsAdLoaderAdapter;
import com.bytedance.msdk.adapter.config.IGMInitAdnResult;
import com.bytedance.msdk.adapter.listener.ITTAdapterBannerAdListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlot;
import com.bytedance.msdk.base.TTBaseAd;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityAdaptersTest {

    /**
     * Local extras for banner loads, carrying the app id under tt_ad_network_config_appid; an
     * empty value there fails the load.
     */
    private static final Map<String, Object> APP = Collections.<String, Object>singletonMap("tt_ad_network_config_appid", "game-1");

    private final List<String> events = new ArrayList<>();
    private final List<TTBaseAd> loaded = new ArrayList<>();
    private Activity activity;

    private final ITTAdapterBannerAdListener bannerListener = new ITTAdapterBannerAdListener() {
        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdLeftApplication() {
            events.add("left");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The SDK's state outlives a test in Robolectric's class loader: each test starts uninitialised.
        for (String name : new String[] {"initialized", "initializing"}) {
            Field field = UnityAds.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Only builds and sets up the adapter. The caller starts the load with loadAd and its own
     * extras.
     */
    private UnityBannerAdapter banner(GMAdSlot slot, Object adCallback) {
        UnityBannerAdapter adapter = new UnityBannerAdapter();
        adapter.setUp(slot, "rit", null, new TTAbsAdLoaderAdapter.AdapterLoaderListener() {
            @Override
            public void onAdLoaded(TTBaseAd ad) {
                loaded.add(ad);
                events.add("loaded");
            }

            @Override
            public void onAdFailed(AdError error) {
                events.add("failed: " + error.message);
            }
        }, adCallback);
        return adapter;
    }

    /**
     * The default config carries app_id. The first test shows that an empty map makes initAdn
     * fail.
     */
    private void initUnity() {
        initUnity(Collections.<String, Object>singletonMap("app_id", "game-1"));
    }

    private void initUnity(Map<String, Object> configs) {
        new UnityAdapterConfiguration().initAdn(activity, configs, new IGMInitAdnResult() {
            @Override
            public void success() {
                events.add("init");
            }

            @Override
            public void fail(AdError error) {
                events.add("init failed");
            }
        });
    }

    /**
     * Steps the main looper in 10 ms slices and sleeps 5 ms of real time after each, so work on
     * other threads can post its results. For example, runFor(500) makes 50 slices: 500 ms of
     * looper time and about 250 ms of real sleep.
     */
    private void runFor(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    @Test
    public void initialisesOnceAndAnswersEveryCallerAndReportsTheSdkVersion() throws Exception {
        // The empty config fails. The second call succeeds once runFor lets init finish. The third
        // call, made after init, is answered without further stepping, so every caller hears back.
        initUnity(Collections.<String, Object>emptyMap());
        initUnity();
        runFor(20);
        initUnity();

        assertTrue(UnityAds.isInitialized());
        assertEquals(Arrays.asList("init failed", "init", "init"), events);
        // getNetworkSdkVersion must match the SDK's own version string.
        assertEquals(UnityAds.getVersion(), new UnityAdapterConfiguration().getNetworkSdkVersion());
    }

    @Test
    public void bannerRetriesUntilInitialisedThenLoadsClicksAndTearsDown() throws Exception {
        initUnity();
        // The banner load starts right after init is requested, before it can have finished, so it
        // must retry. 500 ms of stepping gives it room to do so.
        banner(new GMAdSlot("banner-1"), bannerListener).loadAd(activity, APP);
        runFor(500);

        assertEquals(1, loaded.size());
        TTBaseAd ad = loaded.get(0);
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(ad.getAdView());
        // One click yields clicked and then left, in that order.
        ad.getAdView().performClick();
        assertEquals(Arrays.asList("init", "loaded", "clicked", "left"), events);

        View view = ad.getAdView();
        // After onDestroy, the view is detached from its parent and clicks on it produce nothing,
        // so the count stays at four.
        ad.onDestroy();
        assertTrue(ad.hasDestroyed());
        assertNull(view.getParent());
        view.performClick();
        assertEquals(4, events.size());
    }

    @Test
    public void failedLoadIsReportedOnce() throws Exception {
        initUnity();
        runFor(20);
        // An empty placement id gives a single failure with the NO_FILL message and no loaded
        // event.
        banner(new GMAdSlot(""), bannerListener).loadAd(activity, APP);
        runFor(100);

        assertEquals(Arrays.asList("init", "failed: NO_FILL error_msg  = No placement id"), events);
    }

    @Test
    public void missingSlotOrAppIdFailsWithoutLoading() throws Exception {
        initUnity();
        runFor(20);
        // A null slot and an empty app id both fail without loading; the expected list holds only
        // their two failures after init.
        banner(null, bannerListener).loadAd(activity, APP);
        banner(new GMAdSlot("banner-1"), bannerListener).loadAd(activity, Collections.<String, Object>singletonMap("tt_ad_network_config_appid", ""));
        runFor(100);

        assertEquals(Arrays.asList("init", "failed: " + TTAbsAdLoaderAdapter.SLOT_IS_NULL_MESSAGE,
                "failed: Unity AppId can not be null"), events);
    }

    @Test
    public void clicksReachOnlyABannerListener() throws Exception {
        initUnity();
        runFor(20);
        // With a non-banner callback, the banner still loads, but clicks record nothing and the ad
        // is not destroyed.
        banner(new GMAdSlot("banner-1"), new Object()).loadAd(activity, APP);
        runFor(100);

        loaded.get(0).getAdView().performClick();
        assertEquals(Arrays.asList("init", "loaded"), events);
        assertFalse(loaded.get(0).hasDestroyed());
    }
}
