/*
 * Stand-in for the Mintegral SDK's splash (an ad service that can't be had here). A load answers
 * on the main thread and fails only when no unit id is named; a token load makes the ad ready
 * for that token alone. show() puts a plain labelled view in the container, counts down each
 * second and dismisses it when the countdown ends; a click reports the click.
 */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

public class MBSplashHandler {

    public static final int REQUEST_TYPE_PRELOAD = 1;
    public static final int DISMISS_TYPE_COUNTDOWN = 2;
    public static final long COUNTDOWN_MILLIS = 5000L;
    private static final long TICK_MILLIS = 1000L;

    private final Activity activity;
    private final String placementId;
    private final String unitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long loadTimeOut;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private String requestId;
    private boolean ready;
    private String readyToken;
    private View adView;

    public MBSplashHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.placementId = placementId;
        this.unitId = unitId;
    }

    /**
     * The timeout is stored but never read, so a load here never times out, unlike the SDK, where
     * it limits how long a load may run before it fails.
     */
    public void setLoadTimeOut(long loadTimeOut) {
        this.loadTimeOut = loadTimeOut;
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        this.loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.showListener = listener;
    }

    public String getRequestId() {
        return requestId;
    }

    public void preLoad() {
        load(null);
    }

    public void preLoadByToken(String token) {
        load(token);
    }

    private void load(final String token) {
        final MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    if (loadListener != null) {
                        loadListener.onLoadFailed(ids, "unitId is empty", REQUEST_TYPE_PRELOAD);
                    }
                    return;
                }
                requestId = UUID.randomUUID().toString();
                ready = true;
                readyToken = token;
                if (loadListener != null) {
                    // Zoom-out is always reported as unsupported here, and onZoomOutPlayStart and
                    // onZoomOutPlayFinish are never called, whereas the SDK reports whether the
                    // loaded ad supports zoom-out.
                    loadListener.isSupportZoomOut(ids, false);
                    loadListener.onLoadSuccessed(ids, REQUEST_TYPE_PRELOAD);
                }
            }
        });
    }

    public boolean isReady() {
        return ready && readyToken == null;
    }

    public boolean isReady(String token) {
        return ready && token != null && token.equals(readyToken);
    }

    public void show(ViewGroup container) {
        show(container, null, isReady());
    }

    public void show(ViewGroup container, String token) {
        show(container, token, isReady(token));
    }

    private void show(ViewGroup container, String token, boolean canShow) {
        final MBridgeIds ids = new MBridgeIds(placementId, unitId, token);
        if (!canShow) {
            if (showListener != null) {
                showListener.onShowFailed(ids, "splash is not ready");
            }
            return;
        }
        ready = false;
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0xC2, 0x41, 0x0C));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showListener != null) {
                    showListener.onAdClicked(ids);
                }
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = view;
        if (showListener != null) {
            showListener.onShowSuccessed(ids);
        }
        tick(ids, COUNTDOWN_MILLIS);
    }

    private void tick(final MBridgeIds ids, final long remaining) {
        if (remaining <= 0) {
            removeAdView();
            if (showListener != null) {
                showListener.onDismiss(ids, DISMISS_TYPE_COUNTDOWN);
            }
            return;
        }
        if (showListener != null) {
            showListener.onAdTick(ids, remaining);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(ids, remaining - TICK_MILLIS);
            }
        }, TICK_MILLIS);
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        removeAdView();
        loadListener = null;
        showListener = null;
        ready = false;
    }
}
