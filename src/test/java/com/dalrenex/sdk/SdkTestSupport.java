package com.dalrenex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.ApiProvider;

/** What the account library's tests share: a fresh facade, the backend setting, and waiting on the main looper. */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /** The facade is a process singleton that outlives a test in Robolectric's class loader. */
    public static void resetFacade() throws Exception {
        Constructor<BaiYouSdk> constructor = BaiYouSdk.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        BaiYouSdk fresh = constructor.newInstance();
        for (Field field : BaiYouSdk.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(BaiYouSdk.getInstance(), field.get(fresh));
            }
        }
    }

    /** The host app's setting that points the client at the backend. */
    public static void setBaseUrl(String url) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(ApiProvider.BASE_URL_KEY, url);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Lets the main looper and Robolectric's clock run until done, for five seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
