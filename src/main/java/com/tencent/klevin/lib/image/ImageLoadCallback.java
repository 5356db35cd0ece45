/*
 * Lets a caller learn whether an image request succeeded.
 */
package com.tencent.klevin.lib.image;

/** 图片请求的结果，在主线程回调。 */
public interface ImageLoadCallback {
    void onSuccess();

    void onError(Exception e);
}
