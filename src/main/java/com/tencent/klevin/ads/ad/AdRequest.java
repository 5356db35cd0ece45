/*
 * Holds the ad position and count. Builder fills one instance, and build hands back that same
 * instance, so setPosId after build still changes it.
 */
package com.tencent.klevin.ads.ad;

/** 广告请求：要哪个广告位的广告、要几条。 */
public class AdRequest {
    long posId;
    /**
     * Defaults to one ad. This Builder has no setter for it, but classes in the same package write
     * it directly.
     */
    int adCount = 1;

    public long getPosId() {
        return posId;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private final AdRequest request = new AdRequest();

        public Builder setPosId(long posId) {
            request.posId = posId;
            return this;
        }

        public AdRequest build() {
            return request;
        }
    }
}
