/*
 * A mutable snapshot of one APK task: where its file lives, its progress, its state and its last
 * error. It is assembled field by field through Builder and handed to ApkTaskListener callbacks by
 * ApkTaskDispatcher.
 */
package com.tencent.klevin.download.apk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** APK 任务的快照。extras 里的 requestId 是触发下载的广告请求。 */
public class ApkTask {
    public String id;
    public String url;
    public String dir;
    public String fileName;
    public String packageName;
    public String savedPath;
    public int notificationId;
    public int progress;
    public long totalSize;
    public long size;
    public long createTime;
    /**
     * Starts at NONE, so the state is never null unless setState(null) is called.
     */
    public ApkTaskState state = ApkTaskState.NONE;
    public int errorCode;
    public String errorMessage;
    /**
     * Final map but mutable contents; setRequestId writes into it.
     */
    public final Map<String, String> extras = new HashMap<>();
    /** 广告数据（含第三方监测地址）。 */
    public String adData;

    /** 下载完成后为保存的路径，之前为目录下的文件名。 */
    public String getFilePath() {
        // An empty savedPath counts as absent. For example, dir "/data/apk", fileName "abc.apk"
        // and an empty savedPath give "/data/apk/abc.apk".
        return savedPath != null && savedPath.length() > 0 ? savedPath : new File(dir, fileName).getPath();
    }

    /**
     * Writes straight into one ApkTask, and build returns that same instance. Setters called after
     * build still change the built task, so use each Builder for one task only.
     */
    public static class Builder {
        private final ApkTask task = new ApkTask();

        public Builder setNotificationId(int notificationId) {
            task.notificationId = notificationId;
            return this;
        }

        public Builder setUrl(String url) {
            task.url = url;
            return this;
        }

        public Builder setTaskId(String taskId) {
            task.id = taskId;
            return this;
        }

        public Builder setDir(String dir) {
            task.dir = dir;
            return this;
        }

        public Builder setFileName(String fileName) {
            task.fileName = fileName;
            return this;
        }

        public Builder setPackageName(String packageName) {
            task.packageName = packageName;
            return this;
        }

        public Builder setProgress(int progress) {
            task.progress = progress;
            return this;
        }

        public Builder setTotalSize(long totalSize) {
            task.totalSize = totalSize;
            return this;
        }

        public Builder setSize(long size) {
            task.size = size;
            return this;
        }

        public Builder setCreateTime(long createTime) {
            task.createTime = createTime;
            return this;
        }

        public Builder setState(ApkTaskState state) {
            task.state = state;
            return this;
        }

        public Builder setSavedPath(String savedPath) {
            task.savedPath = savedPath;
            return this;
        }

        public Builder setErrorCode(int errorCode) {
            task.errorCode = errorCode;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            task.errorMessage = errorMessage;
            return this;
        }

        /**
         * Stored in extras under "requestId" rather than in a field. Calling it again overwrites
         * the value, and a null id is stored as a null value.
         */
        public Builder setRequestId(String requestId) {
            task.extras.put("requestId", requestId);
            return this;
        }

        public Builder setAdData(String adData) {
            task.adData = adData;
            return this;
        }

        public ApkTask build() {
            return task;
        }
    }
}
