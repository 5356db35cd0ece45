/*
 * An immutable pair of an optional Fetcher and an optional LoaderLogger, built with Builder.
 * LoaderManager reads both through package-private fields. Either may stay null: a missing fetcher
 * makes LoaderManager read the URL stream itself, and a missing logger makes it drop error logs.
 */
package com.tencent.klevin.core.loader;

/** 图片加载的设置：取数据的方式与日志。 */
public final class LoaderConfig {
    final Fetcher fetcher;
    final LoaderLogger logger;

    private LoaderConfig(Builder builder) {
        fetcher = builder.fetcher;
        logger = builder.logger;
    }

    public static final class Builder {
        private Fetcher fetcher;
        private LoaderLogger logger;

        public Builder setFetcher(Fetcher fetcher) {
            this.fetcher = fetcher;
            return this;
        }

        public Builder setLogger(LoaderLogger logger) {
            this.logger = logger;
            return this;
        }

        public LoaderConfig build() {
            return new LoaderConfig(this);
        }
    }
}
