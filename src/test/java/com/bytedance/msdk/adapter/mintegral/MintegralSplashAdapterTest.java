/*
 * Robolectric tests for MintegralSplashAdapter. Each test loads through the load helper, which
 * runs setUp and loadAd and then drains the main looper. Every listener callback appends a label
 * to events, so whole ordered sequences are compared at once. The ad handed to onAdLoaded is kept
 * in ad for the show, click and destroy checks. The last argument of setUp is the ad callback,
 * either the splash listener or a plain object.
 */
package com.bytedance.msdk.adapter.mintegral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.TTAbsAdLoaderAdapter;
import com.bytedance.msdk.adapter.listener.ITTAdapterSplashAdListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConstant.AdIsReadyStatus;
import com.bytedance.msdk.api.v2.slot.GMAdSlot;
import com.bytedance.msdk.base.TTBaseAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MintegralSplashAdapterTest {

    /**
     * Order-sensitive log shared by the load listener and the splash listener; each test asserts
     * on it whole.
     */
    private final List<String> events = new ArrayList<>();
    private TTBaseAd ad;
    private Activity activity;
    private FrameLayout container;

    private final ITTAdapterSplashAdListener splashListener = new ITTAdapterSplashAdListener() {
        @Override
        public void onAdShow() {
            events.add("shown");
        }

        @Override
        public void onAdShowFail(AdError error) {
            events.add("show failed: " + error.message);
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdDismiss() {
            events.add("dismissed");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
    }

    private MintegralSplashAdapter load(GMAdSlot slot, String adm, Object adCallback) {
        MintegralSplashAdapter adapter = new MintegralSplashAdapter();
        adapter.setUp(slot, "rit", adm, new TTAbsAdLoaderAdapter.AdapterLoaderListener() {
            @Override
            public void onAdLoaded(TTBaseAd loadedAd) {
                ad = loadedAd;
                events.add("loaded");
            }

            @Override
            public void onAdFailed(AdError error) {
                events.add("failed: " + error.message);
            }
        }, adCallback);
        adapter.loadAd(activity, Collections.<String, Object>singletonMap("ad_load_timeout", 2000));
        // Idling the main looper runs callbacks posted during loadAd, so loaded or failed is
        // recorded before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    @Test
    public void loadsShowsClicksAndDismisses() {
        MintegralSplashAdapter adapter = load(new GMAdSlot("splash-1"), null, splashListener);
        assertEquals(AdIsReadyStatus.AD_IS_READY, ad.isReadyStatus());

        // The container already has a child, and afterwards exactly one child is expected, so
        // showing replaces what was there.
        container.addView(new FrameLayout(activity));
        ad.showSplashAd(container);
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        // Six seconds of virtual time let the splash end on its own, which yields dismissed and
        // empties the container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(Arrays.asList("loaded", "shown", "clicked", "dismissed"), events);
        assertEquals(0, container.getChildCount());
        // Destroying the adapter must also destroy the ad and put its ready status back to not
        // ready.
        adapter.destroy();
        assertTrue(ad.hasDestroyed());
        assertEquals(AdIsReadyStatus.AD_IS_NOT_READY, ad.isReadyStatus());
    }

    @Test
    public void bidLoadIsReadyForItsTokenAndShowsOnce() {
        load(new GMAdSlot("splash-1"), "adm-token", splashListener);
        assertEquals(AdIsReadyStatus.AD_IS_READY, ad.isReadyStatus());

        // The second show of a bid-loaded ad fails with "splash is not ready", so one bid load
        // serves exactly one showing.
        ad.showSplashAd(container);
        ad.showSplashAd(container);

        assertEquals(Arrays.asList("loaded", "shown", "show failed: splash is not ready"), events);
    }

    @Test
    public void failuresReachTheHost() {
        // A null slot and an empty unit id each fail through onAdFailed, with no loaded event.
        load(null, null, splashListener);
        load(new GMAdSlot(""), null, splashListener);

        assertEquals(Arrays.asList("failed: " + TTAbsAdLoaderAdapter.SLOT_IS_NULL_MESSAGE, "failed: unitId is empty"), events);
    }

    @Test
    public void eventsReachOnlyASplashListener() {
        // With a plain object as callback, the ad still loads and shows, but no shown, clicked or
        // dismissed event is recorded.
        load(new GMAdSlot("splash-1"), null, new Object());
        ad.showSplashAd(container);
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(Collections.singletonList("loaded"), events);
    }
}
