/*
 * Immutable settings the download engine reads once when it builds its downloader: where task
 * records persist, whether paused tasks restart at startup, and where logs go. Values are
 * collected on the Builder and copied when build() runs.
 */
package com.tencent.klevin.download.engine;

import com.tencent.klevin.download.engine.log.LogCallback;
import com.tencent.klevin.download.engine.store.DownloadStore;

/** 下载引擎的设置。 */
public class DownloadConfig {
    final DownloadStore store;
    final boolean resumeOnWifi;
    final LogCallback logger;

    private DownloadConfig(Builder builder) {
        store = builder.store;
        resumeOnWifi = builder.resumeOnWifi;
        logger = builder.logger;
    }

    public static class Builder {
        private DownloadStore store;
        private boolean resumeOnWifi;
        private LogCallback logger;

        /** null 表示任务不持久化。 */
        public Builder setStore(DownloadStore store) {
            this.store = store;
            return this;
        }

        /** 启动时继续暂停中的任务（调用方在 Wi-Fi 下才打开）。 */
        public Builder setResumeOnWifi(boolean resumeOnWifi) {
            this.resumeOnWifi = resumeOnWifi;
            return this;
        }

        /**
         * Null is allowed; the downloader then logs nothing.
         */
        public Builder setLogger(LogCallback logger) {
            this.logger = logger;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
