/*
 * Stand-in for the Unity Ads SDK (an ad service that can't be had here): initialize finishes on
 * the main thread, as the real SDK's asynchronous start does, after which ads can load.
 */
package com.unity3d.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class UnityAds {

    private static final String VERSION = "4.3.0";

    private static volatile boolean initialized;
    private static volatile boolean initializing;

    private UnityAds() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The testMode argument is ignored in this stub, whereas the real SDK serves test ads when it
     * is true.
     */
    public static synchronized void initialize(Context context, String gameId, boolean testMode) {
        if (context == null || TextUtils.isEmpty(gameId)) {
            throw new IllegalArgumentException("context and gameId are required");
        }
        if (initialized || initializing) {
            return;
        }
        initializing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                initializing = false;
            }
        });
    }
}
