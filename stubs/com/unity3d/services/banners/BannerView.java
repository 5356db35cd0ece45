/*
 * Stand-in for the Unity Ads SDK's banner: a plain labelled view of the banner's size. load()
 * answers on the main thread; it fails only when the SDK isn't initialised or no placement is
 * named. A click reports the click and, as the ad opens its page, leaving the application.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

public class BannerView extends TextView {

    public interface IListener {

        void onBannerLoaded(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (size.getWidth() * density), (int) (size.getHeight() * density)));
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x1E, 0x5A, 0xA8));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IListener current = listener;
                if (current != null) {
                    current.onBannerClick(BannerView.this);
                    // Nothing is opened and the user stays in the app, unlike the real banner,
                    // which reports leaving only after the click really takes the user out.
                    current.onBannerLeftApplication(BannerView.this);
                }
            }
        });
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is fetched here, so any named placement loads; the real SDK requests an ad from the ad
     * service and can report no fill.
     */
    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IListener current = listener;
                if (current == null) {
                    return;
                }
                if (!UnityAds.isInitialized()) {
                    current.onBannerFailedToLoad(BannerView.this, new BannerErrorInfo("UnityAds is not initialized", "NATIVE_ERROR"));
                } else if (TextUtils.isEmpty(placementId)) {
                    current.onBannerFailedToLoad(BannerView.this, new BannerErrorInfo("No placement id", "NO_FILL"));
                } else {
                    current.onBannerLoaded(BannerView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
