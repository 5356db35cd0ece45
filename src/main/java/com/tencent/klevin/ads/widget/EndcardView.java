/*
 * Native endcard shown at the end of a reward ad, built from views already present in the
 * Activity's layout. bindAdInfo looks up the views, wires the download button to the listener,
 * fills in the ad's title, description, button label and icon, and then reports readiness. show,
 * hide and isShowing change or read the root layout's visibility and do nothing while the views
 * are unbound.
 */
package com.tencent.klevin.ads.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.klevin.R;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.lib.image.CacheControl;
import com.tencent.klevin.lib.image.ImageLoader;
import com.tencent.klevin.utils.StringUtils;

public class EndcardView implements AdEndCard {
    private final Activity activity;
    private RelativeLayout rootLayout;
    private ImageView appIcon;
    private TextView appName;
    private TextView appDesc;

    private Button downloadButton;
    private AdInfo adInfo;
    /**
     * Package-private so EndcardClickListener reads the current listener at click time.
     */
    AdEndCard.Listener listener;

    public EndcardView(Activity activity) {
        this.activity = activity;
    }

    /**
     * The views come from the Activity, so its content must already contain the endcard layout;
     * each field stays null if its id is not found.
     */
    private void findViews() {
        rootLayout = activity.findViewById(R.id.klevin_reward_endcard_root);
        appIcon = activity.findViewById(R.id.klevin_reward_endcard_appicon);
        appName = activity.findViewById(R.id.klevin_reward_endcard_appname);
        appDesc = activity.findViewById(R.id.klevin_reward_endcard_appdesc);
        downloadButton = activity.findViewById(R.id.klevin_reward_endcard_download_btn);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
            // Brings the endcard above its sibling views so it covers the content below it.
            rootLayout.bringToFront();
        }
    }

    @Override
    public void hide() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        return rootLayout != null && rootLayout.getVisibility() == View.VISIBLE;
    }

    public boolean bindAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        findViews();
        // A listener set before binding only stored itself because the button did not exist yet;
        // setting it again here wires the button.
        if (listener != null) {
            setListener(listener);
        }
        bindData();
        // onReady is called after the data is bound, and the method always returns true.
        if (listener != null) {
            listener.onReady(this);
        }
        return true;
    }

    private void bindData() {
        // With no ad or no card info the views keep their layout defaults.
        if (adInfo == null) {
            return;
        }
        try {
            AdICardInfo iCardInfo = adInfo.getICardInfo();
            if (iCardInfo != null) {
                appName.setText(iCardInfo.getTitle());
                appDesc.setText(iCardInfo.getDesc());

                String btnLabel = iCardInfo.getBtnLabel();
                if (StringUtils.isNotEmpty(btnLabel)) {
                    downloadButton.setText(btnLabel);
                }

                String iconUrl = iCardInfo.getIconUrl();
                if (StringUtils.isNotEmpty(iconUrl)) {
                    // Loaded without using or filling the memory cache, in RGB_565 to halve memory
                    // against ARGB_8888.
                    ImageLoader.get().load(iconUrl).memoryPolicy(CacheControl.NO_CACHE, CacheControl.NO_STORE).config(Bitmap.Config.RGB_565).into(appIcon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener(AdEndCard.Listener listener) {
        this.listener = listener;
        // Before bindAdInfo the button is null, so only the listener is stored.
        if (downloadButton != null) {
            downloadButton.setOnClickListener(new EndcardClickListener(this));
        }
    }
}
