/*
 * Immutable description of what to download, built by a Builder that needs only the URL. The
 * downloader reads the optional fields only when it creates a new task, and fills null ones
 * itself: the directory from the app cache and the file name from the task ID.
 */
package com.tencent.klevin.download.engine;

/**
 * 一次下载请求。只带地址与任务 ID 的请求用来继续已有的任务（目录、文件名与包名沿用任务的）。
 */
public class DownloadRequest {
    public final String url;
    public final String dir;
    public final String packageName;
    public final String appName;
    public final int notificationId;
    /**
     * When empty, the downloader keys the task by StringUtils.hashKey of the URL.
     */
    public final String taskId;
    public final String fileName;
    /**
     * When false, the downloader deletes any partial file before starting, so the download begins
     * from byte zero.
     */
    public final boolean resumable;
    public final DownloadType type;
    public final String requestId;
    /**
     * Copied onto the task unchanged; AdInfoUtils later parses it as the ad's JSON.
     */
    public final String adData;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        dir = builder.dir;
        packageName = builder.packageName;
        appName = builder.appName;
        notificationId = builder.notificationId;
        taskId = builder.taskId;
        fileName = builder.fileName;
        resumable = builder.resumable;
        type = builder.type;
        requestId = builder.requestId;
        adData = builder.adData;
    }

    public static class Builder {
        private final String url;
        private String dir;
        private String packageName;
        private String appName;
        private int notificationId;
        private String taskId;
        private String fileName;
        /**
         * Defaults to true, so an existing partial file is continued with a Range request.
         */
        private boolean resumable = true;
        private DownloadType type = DownloadType.APK;
        private String requestId;
        private String adData;

        /**
         * The URL is the only required value; the downloader rejects a request whose URL is null
         * or empty.
         */
        public Builder(String url) {
            this.url = url;
        }

        public Builder setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setResumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public Builder setType(DownloadType type) {
            this.type = type;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setAdData(String adData) {
            this.adData = adData;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
