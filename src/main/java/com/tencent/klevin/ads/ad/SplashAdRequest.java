/*
 * Carries the splash position and size. The Builder mutates one request object that build returns
 * every time. Width and height stay 0 when setAdSize is never called, and setAdSize always sets
 * both together.
 */
package com.tencent.klevin.ads.ad;

/** 开屏广告请求：广告位与开屏的大小（像素；不给时图片不缩放）。 */
public class SplashAdRequest extends AdRequest {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final SplashAdRequest request = new SplashAdRequest();

        public Builder setPosId(long posId) {
            request.posId = posId;
            return this;
        }

        public Builder setAdSize(int width, int height) {
            request.width = width;
            request.height = height;
            return this;
        }

        public SplashAdRequest build() {
            return request;
        }
    }
}
