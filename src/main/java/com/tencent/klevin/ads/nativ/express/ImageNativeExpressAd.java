/*
 * Image form of the template ad. Its size is the container's current size. Its HTML gets the card
 * fields, app icon URL and image URL filled in by TemplateFiller. Render success is reported each
 * time the view resumes, after the base class has handled the resume.
 */
package com.tencent.klevin.ads.nativ.express;

import android.widget.FrameLayout;

import com.tencent.klevin.ads.bean.AdImageInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.report.TemplateFiller;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;


/**
 * Image variant of the template ad: the page shows the ad's image, app icon and card.
 */
public class ImageNativeExpressAd extends ExpressTemplateAd {

    public ImageNativeExpressAd(FrameLayout frameLayout, AdInfo adInfo, Sspservice.Position position) {
        super(frameLayout, adInfo, position);
    }

    @Override
    protected int getAdWidth() {
        // Gives zero when there is no container, or before layout has given the container a size.
        return container != null ? container.getWidth() : 0;
    }

    @Override
    protected int getAdHeight() {
        return container != null ? container.getHeight() : 0;
    }

    @Override
    protected String fillTemplate(String html) {
        AdImageInfo imageInfo = adInfo.getImageInfo();
        // Without image info the image value passed to the template is an empty string.
        return TemplateFiller.fill(html, TemplateFiller.cardValues(adInfo.getICardInfo(), adInfo.getAppIconUrl(),
                imageInfo != null ? imageInfo.getUrl() : ""));
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        notifyRenderSuccess();
    }
}
