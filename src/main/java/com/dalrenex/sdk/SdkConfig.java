/*
 * Immutable initialization settings built through a Builder, whose constructor copies the app ID,
 * client key, debug flag and dimBehind flag unchanged.
 */
package com.dalrenex.sdk;

/** 初始化配置。 */
public final class SdkConfig {
    public static final class Builder {
        public String appId;
        public String clientKey;
        public boolean debug;
        /**
         * Starts true, unlike debug, which keeps Java's default of false; appId and clientKey
         * start null and are not checked in build().
         */
        public boolean dimBehind = true;

        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder clientKey(String clientKey) { this.clientKey = clientKey; return this; }
        public Builder debug(boolean debug) { this.debug = debug; return this; }

        /** @param dimBehind 默认 true。 */
        public Builder dimBehind(boolean dimBehind) { this.dimBehind = dimBehind; return this; }
        public SdkConfig build() { return new SdkConfig(this); }
    }

    public final String appId;
    public final String clientKey;
    public final boolean debug;
    public final boolean dimBehind;

    public SdkConfig(Builder b) {
        // Copies values at build time, so later builder changes do not affect this config.
        appId = b.appId; clientKey = b.clientKey; debug = b.debug; dimBehind = b.dimBehind;
    }

    public String getAppId() { return appId; }
    public String getClientKey() { return clientKey; }
    public boolean isDebug() { return debug; }
    public boolean isDimBehind() { return dimBehind; }
}
