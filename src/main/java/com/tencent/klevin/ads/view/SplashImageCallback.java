/*
 * Image-load callback for the splash picture. Success does nothing. Every load error, whatever its
 * exception, goes to onAdError as AD_IMG_SHOW_ERROR with that code's own message.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.lib.image.ImageLoadCallback;

/** 开屏图片显示不了时报错并关闭。 */
class SplashImageCallback implements ImageLoadCallback {
    final SplashAdView view;

    SplashImageCallback(SplashAdView view) {
        this.view = view;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(Exception e) {
        view.onAdError(ExpressErrorCode.AD_IMG_SHOW_ERROR.code, ExpressErrorCode.AD_IMG_SHOW_ERROR.message);
    }
}
