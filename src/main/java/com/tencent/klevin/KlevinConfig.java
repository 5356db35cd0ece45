/*
 * Settings object built through Builder. Every setting is fixed at build except personalization,
 * which stays writable afterwards. build copies the builder's fields once, so later builder
 * changes do not reach a built config. Personalization defaults to on; the other settings default
 * to false or null.
 */
package com.tencent.klevin;

import android.content.Context;
import android.text.TextUtils;

/** 接入配置：应用 ID、测试环境、调试日志、个性化推荐与隐私数据控制。 */
public class KlevinConfig {
    private final String appId;
    private final boolean testEnv;
    private final boolean debugMode;
    private final KlevinCustomController customController;
    /**
     * volatile, so a change made on one thread is seen by readers on other threads.
     */
    private volatile boolean personalizeEnabled;

    private KlevinConfig(Builder builder) {
        appId = builder.appId;
        testEnv = builder.testEnv;
        debugMode = builder.debugMode;
        customController = builder.customController;
        personalizeEnabled = builder.personalizeEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isTestEnv() {
        return testEnv;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public KlevinCustomController getCustomController() {
        return customController;
    }

    public boolean isPersonalizeEnabled() {
        return personalizeEnabled;
    }

    public void setPersonalizeEnabled(boolean enabled) {
        personalizeEnabled = enabled;
    }

    /** 应用 ID 不能为空。 */
    public boolean checkValidity(Context context) {
        // Rejects a null context, an empty appId, and an appId with leading or trailing
        // whitespace, because trim must leave the length unchanged; for example, "abc " fails.
        return context != null && !TextUtils.isEmpty(appId) && appId.trim().length() == appId.length();
    }

    public static class Builder {
        private String appId;
        private boolean testEnv;
        private boolean debugMode;
        /**
         * Starts true, so personalization stays on unless the builder turns it off.
         */
        private boolean personalizeEnabled = true;
        private KlevinCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder testEnv(boolean testEnv) {
            this.testEnv = testEnv;
            return this;
        }

        public Builder debugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder personalizeEnabled(boolean enabled) {
            this.personalizeEnabled = enabled;
            return this;
        }

        public Builder customController(KlevinCustomController controller) {
            this.customController = controller;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values.
         */
        public KlevinConfig build() {
            return new KlevinConfig(this);
        }
    }
}
