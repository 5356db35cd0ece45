package com.tencent.klevin.ads.nativ.express;

import android.widget.FrameLayout;

import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdImageInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.report.TemplateFiller;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.util.HashMap;
import java.util.Map;

/**
 * Image variant of the template ad: the page shows the ad's image, app icon and card.
 */
public class ImageNativeExpressAd extends ExpressTemplateAd {

    public ImageNativeExpressAd(FrameLayout frameLayout, AdInfo adInfo, Sspservice.Position position) {
        super(frameLayout, adInfo, position);
    }

    @Override
    protected int getAdWidth() {
        return container != null ? container.getWidth() : 0;
    }

    @Override
    protected int getAdHeight() {
        return container != null ? container.getHeight() : 0;
    }

    @Override
    protected String fillTemplate(String html) {
        Map<String, String> map = new HashMap<>(5);
        AdImageInfo imageInfo = adInfo.getImageInfo();
        map.put("{IMAGE_URL}", imageInfo != null ? imageInfo.getUrl() : "");
        map.put("{APP_ICON_URL}", adInfo.getAppIconUrl());
        AdICardInfo iCardInfo = adInfo.getICardInfo();
        map.put("{TITLE}", iCardInfo.getTitle());
        map.put("{DESCRIPTION}", iCardInfo.getDesc());
        map.put("{BTN_LABEL}", iCardInfo.getBtnLabel());
        return TemplateFiller.fill(html, map);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        notifyRenderSuccess();
    }
}
