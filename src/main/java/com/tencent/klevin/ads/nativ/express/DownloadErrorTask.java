/*
 * Posted when caching a creative fails. It picks the image-download error code when the ad has
 * image info and the video one otherwise, reports it through onLoadError, and then records the
 * code and message on the controller.
 */
package com.tencent.klevin.ads.nativ.express;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.internal.error.ExpressErrorCode;

class DownloadErrorTask implements Runnable {
    final CreativeCacheCallback outer;

    DownloadErrorTask(CreativeCacheCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        try {
            ExpressErrorCode code = (outer.controller.adInfo.getImageInfo() != null
                    ? ExpressErrorCode.AD_IMAGE_DOWNLOAD_ERROR : ExpressErrorCode.AD_VIDEO_DOWNLOAD_ERROR);
            outer.controller.onLoadError(code.code, code.message);
            // These fields are set only after onLoadError returns, so code running inside
            // onLoadError still sees the earlier values.
            outer.controller.errorCode = code.code;
            outer.controller.errorMessage = code.message;
        } catch (Throwable throwable) {
            KlevinManager.reportException(throwable);
        }
    }
}
