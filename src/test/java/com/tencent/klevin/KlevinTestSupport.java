/*
 * Shared helpers for the ad SDK's Robolectric tests. reset() rewinds the SDK's singletons and
 * static fields by reflection and restores fixed storage, click and network conditions. A test
 * then starts its server and calls pointAt with its URL before init; init and await both poll the
 * main looper until an answer arrives. ad() and tracks() build an ad answer on a server and read
 * back its tracking hits, and recorder() turns any listener interface into a list of call strings.
 */
package com.tencent.klevin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.config.remote.ConfigStore;
import com.tencent.klevin.core.lifecycle.AppStateMonitor;
import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.download.apk.ApkTaskDispatcher;
import com.tencent.klevin.download.engine.DownloadEngine;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.server.KlevinServer;
import com.tencent.klevin.utils.ClickUtils;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.SharedHttpClient;
import com.tencent.klevin.utils.TaskRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the ad SDK's tests share: fresh singletons, the server settings, the network and waiting. */
public final class KlevinTestSupport {
    private KlevinTestSupport() {
    }

    /** The SDK's singletons outlive a test in Robolectric's class loader: each test starts from scratch. */
    public static void reset() throws Exception {
        // Each listed class must have a no-argument constructor, since getDeclaredConstructor
        // throws otherwise; the new instance only serves as a template for field values.
        for (Object singleton : new Object[] {SdkEnvironment.getInstance(), ApkDownloadManager.getInstance(),
                ApkTaskDispatcher.getInstance(), ModuleRouter.getInstance(), TaskRegistry.getInstance(),
                AppStateMonitor.getInstance()}) {
            Constructor<?> constructor = singleton.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object fresh = constructor.newInstance();
            // Fields that can change are set back; final collections are emptied; other final
            // fields (listeners bound to the singleton) stay.
            for (Field field : singleton.getClass().getDeclaredFields()) {
                // Static fields belong to the class rather than the instance; those of two classes
                // are cleared in the loop below.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                if (!Modifier.isFinal(field.getModifiers())) {
                    // A non-final field takes the fresh instance's value, while the singleton
                    // object itself stays the one getInstance returns.
                    field.set(singleton, field.get(fresh));
                } else if (field.get(singleton) instanceof Collection) {
                    ((Collection<?>) field.get(singleton)).clear();
                } else if (field.get(singleton) instanceof Map) {
                    ((Map<?, ?>) field.get(singleton)).clear();
                }
            }
        }
        // Static non-final fields of these two classes are set to null; static finals are left
        // alone.
        for (Class<?> type : new Class<?>[] {DownloadEngine.class, LocalBroadcastHelper.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Puts lastClickTime far in the past so that a test's first click is not measured against
        // one from an earlier test. Half of Long.MIN_VALUE keeps the current time minus it within
        // long range, where subtracting Long.MIN_VALUE itself would overflow to a negative.
        lastClick.set(null, Long.MIN_VALUE / 2);
        // SdkInitTest checks that init sets this client again.
        SharedHttpClient.client = null;
        // Every test starts with config applied from an empty JSON object.
        ConfigStore.getInstance().applyConfig("{}");
        Logger2.setFileLogLevel(0);
        // The data directory reports fixed block counts (total, free, available), so storage
        // checks see the same numbers in every test.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        // Every test starts on a connected wifi network; wifi(false) switches to mobile.
        wifi(true);
    }

    /**
     * An ad as the ad server answers it: the creative (a small PNG, or the given bytes for a video) is
     * served by the stand-in, and each tracking type has one URL on it that carries that event's macros.
     */
    /** An installed app answers the deeplink. */
    public static void installDeeplinkApp(Context context, String deeplink) {
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.game";
        game.activityInfo.name = "Main";
        // A VIEW intent for the deeplink URI resolves to activity Main in com.example.game.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)), game);
    }

    public static JSONObject ad(KlevinServer server, long template, String creative, byte[] bytes) throws Exception {
        // With no bytes given, the creative is an 8x8 image encoded as PNG at quality 100.
        if (bytes == null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            bytes = png.toByteArray();
        }
        server.addFile(creative, bytes);
        JSONObject tracking = new JSONObject();
        // Indexed by tracking type. Slots 0 and 4 are empty and never read, as the loop below only
        // uses 1, 2, 3, 5 and 6. Type 2, for instance, gets the server URL plus
        // "track/2?click={CLICK_EVENT_TYPE}&delivery={DELIVERY_TYPE}".
        String[] macros = {"", "imp={IMP_EVENT_TYPE}", "click={CLICK_EVENT_TYPE}&delivery={DELIVERY_TYPE}",
            "download={DOWNLOAD_EVENT_TYPE}", "", "skip={SKIP_EVENT_TYPE}", "play={PLAY_EVENT_TYPE}"};
        for (int type : new int[] {1, 2, 3, 5, 6}) {
            tracking.put(String.valueOf(type), new JSONArray().put(server.url() + "track/" + type + "?" + macros[type]));
        }
        return new JSONObject().put("template", template).put("creative_url", server.url() + "files/" + creative)
                .put("tracking", tracking);
    }

    /**
     * A listener of the given type that records each call as its method name, followed by its int
     * arguments (e.g. "onAdError 2002").
     */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        // Every interface method lands here: its name, then each Integer argument in order, goes
        // into calls, other arguments are dropped, and null is returned.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // args is null for a method without parameters.
            for (Object arg : args == null ? new Object[0] : args) {
                if (arg instanceof Integer) {
                    call.append(' ').append(arg);
                }
            }
            calls.add(call.toString());
            return null;
        }));
    }

    /** The tracking hits of one type that the stand-in has had. */
    public static List<String> tracks(KlevinServer server, int type) {
        List<String> hits = new ArrayList<>();
        // The list is walked while holding its own monitor.
        synchronized (server.tracks()) {
            for (String hit : server.tracks()) {
                // The trailing ? keeps type 1 from matching another type such as 10, because
                // "/track/1?" is not a prefix of "/track/10?".
                if (hit.startsWith("/track/" + type + "?")) {
                    hits.add(hit);
                }
            }
        }
        return hits;
    }

    /** The host app's settings that point the SDK at the stand-in server. */
    public static void pointAt(String serverUrl) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // The config server, the stats URL (server URL plus "report") and the ad server all point
        // at the given server. The meta-data goes into the app's package info, so this is called
        // before init.
        metaData.putString(SdkEnvironment.CONFIG_SERVER_KEY, serverUrl);
        metaData.putString(SdkEnvironment.STATS_URL_KEY, serverUrl + "report");
        metaData.putString(SdkEnvironment.AD_SERVER_KEY, serverUrl);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    public static void wifi(boolean wifi) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of wifi or mobile type, subtype 0, marked available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Inits the SDK on the main thread and waits for its answer: "success" or the error code. */
    public static String init(Context context, KlevinConfig config) throws InterruptedException {
        List<String> answer = new ArrayList<>();
        // Each listener call adds one answer: "success", or the error code as text.
        KlevinManager.init(context, config, new InitializationListener() {
            @Override
            public void onSuccess() {
                answer.add("success");
            }

            @Override
            public void onError(int code, String message) {
                answer.add(String.valueOf(code));
            }
        });
        await(() -> !answer.isEmpty());
        // Only the first answer counts; "no answer" comes back if none came before await gave up.
        return answer.isEmpty() ? "no answer" : answer.get(0);
    }

    /** Lets the main looper and Robolectric's clock run until done, for ten seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds, each sleeping 5 ms of real time and then advancing the main
        // looper 10 ms: 10 simulated seconds and about 5 real ones. On timeout it returns quietly,
        // so callers check the condition themselves.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
