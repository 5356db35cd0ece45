/*
 * Adds video mute and auto-download settings to the base request. Its Builder also fills a single
 * instance, so repeated build calls return the same object, and setter calls after build change
 * requests already handed out.
 */
package com.tencent.klevin.ads.ad;

/** 原生模板广告请求：广告位、条数、视频是否静音、应用的自动下载策略。 */
public class NativeExpressAdRequest extends AdRequest {
    /**
     * Video starts muted unless setMute(false) is called.
     */
    private boolean mute = true;
    /**
     * Defaults to 0 when setAutoDownloadPolicy is never called.
     */
    private int autoDownloadPolicy;

    public boolean isMute() {
        return mute;
    }

    public int getAutoDownloadPolicy() {
        return autoDownloadPolicy;
    }

    public static class Builder {
        private final NativeExpressAdRequest request = new NativeExpressAdRequest();

        public Builder setPosId(long posId) {
            // Writes the inherited package-private field directly, which works because both
            // classes share a package.
            request.posId = posId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            // Not range-checked; zero or negative counts are stored as given.
            request.adCount = adCount;
            return this;
        }

        public Builder setMute(boolean mute) {
            request.mute = mute;
            return this;
        }

        public Builder setAutoDownloadPolicy(int policy) {
            request.autoDownloadPolicy = policy;
            return this;
        }

        public NativeExpressAdRequest build() {
            return request;
        }
    }
}
