/*
 * Shows a single-image interstitial ad. onCreate inflates the layout, hides the close button and
 * ad logo, and loads the local creative image with rounded corners. It then places the close
 * button relative to the image, reports the show, and binds the click handlers and a download
 * listener that onDestroy removes. The close button and logo are shown at once when there is no
 * local creative; otherwise they stay hidden here, and the image callback receives this activity.
 */
package com.tencent.klevin.ads.view;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.content.pm.ActivityInfo;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.lib.image.CacheControl;
import com.tencent.klevin.lib.image.ImageLoader;
import com.tencent.klevin.core.transform.RoundedCornerTransformation;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.utils.DensityUtils;
import com.tencent.klevin.utils.ScreenUtils;

import java.io.File;

public class InterstitialAdActivity extends BaseInterstitialAdActivity {
    private ImageView adImage;
    ImageView closeButton;
    ImageView adLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Orientation is locked to portrait on every API level except 26.
            if (Build.VERSION.SDK_INT != 26) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.klevin_interstitial_activity_ad_interstitial);
            initViews();
            layoutAdImage();
            bindListeners();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    /**
     * Must run after initViews, which fetches the views whose layout params are changed here.
     */
    private void layoutAdImage() {
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        if (!TextUtils.isEmpty(adInfo.getCreativeLocalFile())) {
            // 初始化广告图片
            RoundedCornerTransformation config = new RoundedCornerTransformation(DensityUtils.dp2px(this, 4));
            // Memory caching is bypassed both ways, and RGB_565 stores 2 bytes per pixel with no
            // alpha channel.
            ImageLoader.get().load(new File(adInfo.getCreativeLocalFile())).transform(config)
                    .memoryPolicy(CacheControl.NO_CACHE, CacheControl.NO_STORE)
                    .config(Bitmap.Config.RGB_565)
                    .into(adImage, new InterstitialImageCallback(this));
        } else {
            // No image to wait for: the ad can be closed at once.
            setViewVisible(closeButton, true);
            setViewVisible(adLogo, true);
        }
        // Portrait always puts the close button above the image. Landscape stretches the image to
        // full width with no side margins, then places the button above a square image or level
        // with the top of any other.
        if (ScreenUtils.isPortrait(this)) {
            // 关闭按钮位于图片上方
            closeParams.addRule(RelativeLayout.ABOVE, R.id.klevin_iv_interstitial);
        } else {
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) adImage.getLayoutParams();
            imageParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            imageParams.leftMargin = 0;
            imageParams.rightMargin = 0;
            if (adInfo != null && adInfo.getImageInfo() != null && adInfo.getImageInfo().isSquare()) {
                // 正方形图片，关闭按钮位于图片上方
                closeParams.addRule(RelativeLayout.ABOVE, R.id.klevin_iv_interstitial);
            } else {
                // 非正方形图片，关闭按钮与图片上边对齐
                closeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.klevin_iv_interstitial);
            }
        }
        // The show is reported once the layout rules are set, without waiting for the image load
        // to finish.
        onAdShow();
    }

    private void initViews() {
        adImage = findViewById(R.id.klevin_iv_interstitial);
        closeButton = findViewById(R.id.klevin_iv_close);
        // Hidden as INVISIBLE rather than GONE, so they keep their space in the layout.
        setViewVisible(closeButton, false);
        adLogo = findViewById(R.id.klevin_iv_ad_logo);
        setViewVisible(adLogo, false);
    }

    private void bindListeners() {
        adImage.setOnClickListener(new InterstitialClickListener(this));
        closeButton.setOnClickListener(new InterstitialCloseListener(this));

        // The same listener instance is removed in onDestroy.
        ModuleRouter.getInstance().getService(IApkDownloader.class).addTaskListener(downloadListener);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            ModuleRouter.getInstance().getService(IApkDownloader.class).removeTaskListener(downloadListener);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    /**
     * Uses INVISIBLE for hidden, never GONE, so toggling does not shift the surrounding views.
     */
    final void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Initialised at construction, so it exists before bindListeners registers it.
     */
    private final ApkTaskListener downloadListener = new InterstitialDownloadStartListener(this);

    @Override
    protected String getAdTypeName() {
        return "interstitialAdActivity";
    }
}
