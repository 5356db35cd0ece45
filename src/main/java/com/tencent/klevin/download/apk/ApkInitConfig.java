/*
 * Immutable settings for the APK downloader, built through Builder. If the setters are never
 * called, enableStore defaults to true and onlyWifi to false.
 */
package com.tencent.klevin.download.apk;

/** APK 下载服务的设置：是否持久化任务、是否只在 Wi-Fi 下继续任务。自动安装与通知栏进度总是打开的。 */
public class ApkInitConfig {
    public final boolean enableStore;
    public final boolean onlyWifi;

    private ApkInitConfig(Builder builder) {
        enableStore = builder.enableStore;
        onlyWifi = builder.onlyWifi;
    }

    public static class Builder {
        private boolean enableStore = true;
        private boolean onlyWifi;

        public Builder setEnableStore(boolean enableStore) {
            this.enableStore = enableStore;
            return this;
        }

        public Builder setOnlyWifi(boolean onlyWifi) {
            this.onlyWifi = onlyWifi;
            return this;
        }

        public ApkInitConfig build() {
            return new ApkInitConfig(this);
        }
    }
}
