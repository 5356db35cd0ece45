/*
 * The contract between an express ad and its renderer. The renderer receives the timeout, base
 * URL, template HTML, size and listeners, and startRender begins rendering. Page events come back
 * through WebEventListener, and the rendered size comes back through ExpressHostListener.
 */
package com.tencent.klevin.ads.widget.express;

import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.widget.timeout.TimeoutCallback;

/** Shows an express ad's web template, with the ad's video player when it has one. */
public interface ExpressVideoHost {
    void setRenderTimeout(long timeoutMs);

    void setTimeoutCallback(TimeoutCallback callback);

    void setBaseUrl(String baseUrl);

    void setTemplateHtml(String html);

    void startRender();

    void destroy();

    void setAdSize(AdSize adSize);

    void setWebEventListener(WebEventListener listener);

    void setHostListener(ExpressHostListener listener);

    /** null for an ad without video. */
    ExpressVideoPlayer getVideoPlayer();

    /** Whether a click on the video opens the ad's detail page. */
    boolean shouldShowDetail();

    /** What the template page reports. */
    interface WebEventListener {
        void onWebRenderSuccess();

        void onWebRenderFailed(int errorCode, String errorMessage);

        void onDetailOpened();

        /** 0 the primary action (the ad click), 1 the secondary one (close). */
        void onAction(int actionId);

        void onPageLoaded();
    }

    interface ExpressHostListener {
        /** The rendered page's size, in pixels. */
        void onLayoutChanged(int width, int height);
    }
}
