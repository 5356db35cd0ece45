/*
 * Immutable width and height pair; values are stored exactly as given, with no range checks.
 */
package com.tencent.klevin.ads.ad;

/** 原生模板广告的大小（dp）；高为 0 时按模板渲染出的高。 */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
