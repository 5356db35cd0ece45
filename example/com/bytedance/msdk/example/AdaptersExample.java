/*
 * Plays the mediation host against two ad network adapters inside a Robolectric test. Adapters are
 * created by reflection from their class names, and one network's configuration is initialised. A
 * banner and a splash are then loaded through load and driven inside a plain Activity. load wires
 * the slot and a loader listener with setUp, calls loadAd, then pumps the main looper until that
 * listener fills an AtomicReference with either an ad or an error. Outcomes are only printed, so
 * the run passes unless something throws.
 */
package com.bytedance.msdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bytedance.msdk.adapter.TTAbsAdLoaderAdapter;
import com.bytedance.msdk.adapter.config.IGMInitAdnResult;
import com.bytedance.msdk.adapter.config.TTBaseAdapterConfiguration;
import com.bytedance.msdk.adapter.listener.ITTAdapterBannerAdListener;
import com.bytedance.msdk.adapter.listener.ITTAdapterSplashAdListener;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.slot.GMAdSlot;
import com.bytedance.msdk.base.TTBaseAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Does the mediation host's part for the two adapters, under Robolectric: creates them by class
 * name, initialises Unity, loads and shows a Unity banner and a Mintegral splash in an Activity,
 * and prints what comes back. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {

    /**
     * Passed both as the init app_id and as the banner's tt_ad_network_config_appid extra, so the
     * two always carry the same value.
     */
    private static final String APP_ID = "example-game";

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);

        TTBaseAdapterConfiguration unity = (TTBaseAdapterConfiguration) create("com.bytedance.msdk.adapter.unity.UnityAdapterConfiguration");
        // Nothing waits for this callback; the banner load starts straight after, so its line may
        // print before or after the init result.
        unity.initAdn(activity, Collections.<String, Object>singletonMap("app_id", APP_ID), new IGMInitAdnResult() {
            @Override
            public void success() {
                print("unity init: success, sdk " + unity.getNetworkSdkVersion());
            }

            @Override
            public void fail(AdError error) {
                print("unity init: failed " + error);
            }
        });

        TTAbsAdLoaderAdapter banner = create("com.bytedance.msdk.adapter.unity.UnityBannerAdapter");
        TTBaseAd bannerAd = load(banner, "example-banner", null, new ITTAdapterBannerAdListener() {
            @Override
            public void onAdClicked() {
                print("banner: clicked");
            }

            @Override
            public void onAdLeftApplication() {
                print("banner: left the application");
            }
        }, activity, Collections.<String, Object>singletonMap("tt_ad_network_config_appid", APP_ID));
        // load gives null on a failed load or when no answer arrives within its wait, so the
        // banner steps run only for a loaded ad.
        if (bannerAd != null) {
            root.addView(bannerAd.getAdView());
            bannerAd.getAdView().performClick();
            // After both destroy calls the view is still under root unless one of them detached
            // it; the print shows which.
            bannerAd.onDestroy();
            banner.destroy();
            print("banner: destroyed, still shown = " + (bannerAd.getAdView().getParent() != null));
        }

        FrameLayout container = new FrameLayout(activity);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ITTAdapterSplashAdListener splashListener = new ITTAdapterSplashAdListener() {
            @Override
            public void onAdShow() {
                print("splash: shown");
            }

            @Override
            public void onAdShowFail(AdError error) {
                print("splash: show failed " + error);
            }

            @Override
            public void onAdClicked() {
                print("splash: clicked");
            }

            @Override
            public void onAdDismiss() {
                print("splash: dismissed");
            }
        };
        TTAbsAdLoaderAdapter splash = create("com.bytedance.msdk.adapter.mintegral.MintegralSplashAdapter");
        TTBaseAd splashAd = load(splash, "example-splash", null, splashListener, activity, Collections.<String, Object>singletonMap("ad_load_timeout", 3000));
        if (splashAd != null) {
            print("splash: ready status " + splashAd.isReadyStatus());
            splashAd.showSplashAd(container);
            // Assumes showSplashAd put a view into container; with no child, getChildAt(0) is null
            // and performClick throws NullPointerException.
            container.getChildAt(0).performClick();
            // Moves Robolectric's main clock six seconds ahead, so whatever the splash posted with
            // a delay up to then runs before the adapter is destroyed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            splash.destroy();
        }
        // A fresh adapter with an empty slot id and no extras; its outcome reaches only the prints
        // inside load, and the returned value is dropped.
        load(create("com.bytedance.msdk.adapter.mintegral.MintegralSplashAdapter"), "", null, splashListener, activity, null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) throws Exception {
        // Needs a public no-argument constructor; an unknown name throws ClassNotFoundException
        // out of run, and a wrong target type shows up as ClassCastException where the result is
        // assigned.
        return (T) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Hands the adapter its slot and listeners, loads, and waits for the answer. */
    private static TTBaseAd load(TTAbsAdLoaderAdapter adapter, String slotId, String adm, Object adListener,
                                 Activity activity, Map<String, Object> extra) throws InterruptedException {
        final String name = adapter.getAdNetWorkName();
        final AtomicReference<Object> answer = new AtomicReference<>();
        // setUp runs before loadAd, so the loader listener that fills answer is registered before
        // the adapter can report.
        adapter.setUp(new GMAdSlot(slotId), "example-rit", adm, new TTAbsAdLoaderAdapter.AdapterLoaderListener() {
            @Override
            public void onAdLoaded(TTBaseAd ad) {
                print(name + " slot '" + slotId + "': loaded");
                answer.set(ad);
            }

            @Override
            public void onAdFailed(AdError error) {
                print(name + " slot '" + slotId + "': failed " + error);
                answer.set(error);
            }
        }, adListener);
        adapter.loadAd(activity, extra);
        // The clock is Robolectric's: each turn lets 10 ms pass for the main and background threads.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives the adapter's own threads time to work. After 500 turns, which
            // is 5 s of looper time (500 × 10 ms), the loop stops and answer may still be null.
            Thread.sleep(10);
        }
        // answer holds a TTBaseAd on success and an AdError on failure; both the error case and
        // the timeout end as null.
        return answer.get() instanceof TTBaseAd ? (TTBaseAd) answer.get() : null;
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }
}
