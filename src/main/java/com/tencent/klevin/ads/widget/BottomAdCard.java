/*
 * Pop-up ad card shown at the bottom of a reward ad: it shows the ad's title, description, logo
 * and a download button, and reacts to taps. The constructor inflates the layout, looks up the
 * views, binds the ad data and only then attaches the click handler, because the handler choice
 * reads the bound ad's template. A tap notifies the reward listener on the UI thread and hands the
 * click to the download button. update() only refreshes the button's download state.
 */
package com.tencent.klevin.ads.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.R;
import com.tencent.klevin.core.action.AdClickHandler;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.lib.image.CacheControl;
import com.tencent.klevin.lib.image.ImageLoader;
import com.tencent.klevin.utils.ClickUtils;
import com.tencent.klevin.utils.DensityUtils;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.ThreadUtils;

public class BottomAdCard extends BasePopWindow implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private ImageView logoView;
    private DownloadProgressBar downloadButton;
    /**
     * Log tag shared by every message from this card.
     */
    private static String TAG = "KLEVINSDK_adPopWindow";
    /**
     * Package-private so AdClickTask can read it when it runs on the UI thread; it may be null,
     * which AdClickTask checks.
     */
    RewardAd.RewardAdListener clickListener;
    private AdInfo adInfo;
    /**
     * Passed to the download button on every accepted click.
     */
    private AdClickHandler.ActionListener callback;

    public BottomAdCard(View parentView, AdInfo adInfo, RewardAd.RewardAdListener listener,
                        AdClickHandler.ActionListener callback) {
        super(parentView, false, null);
        setContentLayout(R.layout.klevin_reward_dialog_bottom_ad);
        this.clickListener = listener;
        this.callback = callback;
        // Order matters: bindAdInfo and bindClickListener use the views found here, and
        // bindClickListener reads the adInfo field that bindAdInfo sets.
        findViews();
        bindAdInfo(adInfo);
        bindClickListener();
    }

    // The "click_area" setting decides whether only the button or the whole card is clickable
    private void bindClickListener() {
        ConfigService config = ModuleRouter.getInstance().getService(ConfigService.class);
        // With no config service the else branch runs, so the whole card is clickable.
        if(config != null && config.getInt("click_area", adInfo.getTemplate()) == 0)
            downloadButton.setOnClickListener(this);
        else
            contentView.setOnClickListener(this);
    }

    private void findViews() {
        titleView = contentView.findViewById(R.id.klevin_tv_ad_title);
        descView = contentView.findViewById(R.id.klevin_tv_ad_description);
        downloadButton = contentView.findViewById(R.id.klevin_btn_download);
        logoView = contentView.findViewById(R.id.klevin_iv_ad_logo);
    }

    @Override
    public void onClick(View v) {
        try {
            // Repeated taps that ClickUtils counts as too fast are dropped, so neither the
            // listener nor the download button sees them.
            if (ClickUtils.isFastClick())
                return;
            Logger2.info(TAG, "ad click");
            // The listener call is posted, so it can run after handleClick below, which is called
            // directly.
            ThreadUtils.runOnUiThread(new AdClickTask(this));
            downloadButton.handleClick(callback);
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    @Override
    public void update() {
        // Guarded because this may be called when the button view was not found.
        if (downloadButton != null) {
            downloadButton.refreshStatus();
        }
    }

    public void bindAdInfo(AdInfo adInfo) {
        try {
            this.adInfo = adInfo;
            // A null ad leaves the layout's default texts and logo untouched.
            if (adInfo != null) {
                downloadButton.setAdInfo(adInfo);
                AdICardInfo iCardInfo = adInfo.getICardInfo();
                if (iCardInfo != null) {
                    titleView.setText(iCardInfo.getTitle());
                    descView.setText(iCardInfo.getDesc());

                    String btnLabel = iCardInfo.getBtnLabel();
                    // The button keeps its own default label unless the ad supplies a non-empty
                    // one.
                    if (StringUtils.isNotEmpty(btnLabel)) {
                        downloadButton.setDefaultStatus(btnLabel);
                    }

                    String logoUrl = iCardInfo.getIconUrl();
                    if (StringUtils.isNotEmpty(logoUrl)) {
                        // The logo skips the memory cache both for reading and for storing, and is
                        // decoded as RGB_565, which has no alpha channel and uses 2 bytes per
                        // pixel.
                        ImageLoader.get().load(logoUrl).memoryPolicy(CacheControl.NO_CACHE, CacheControl.NO_STORE).config(Bitmap.Config.RGB_565).into(logoView);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error(TAG, "adsPop init fail");
        }
    }

    public void layoutByTemplate(long template) {
        // Template 102 stretches the card to the screen width less 40 dp, so on a 360 dp wide
        // screen it is 320 dp wide and 90 dp tall; any other template gets a fixed 335 by 70 dp
        // card. Both cases pass 20 dp for the last two arguments.
        if (template == 102) {
            setWindowLayout(DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 40.0f), DensityUtils.dp2px(context, 90.0f), DensityUtils.dp2px(context, 20.0f), DensityUtils.dp2px(context, 20.0f));
        } else {
            setWindowLayout(DensityUtils.dp2px(context, 335.0f), DensityUtils.dp2px(context, 70.0f), DensityUtils.dp2px(context, 20.0f), DensityUtils.dp2px(context, 20.0f));
        }
    }
}
