/*
 * A Parcelable description of one APK download, plus the app details a compliance screen shows.
 * DownloadTaskBuilder fills in the request and display fields. build then derives the task ID when
 * none is set, the directory, the file name and the notification ID, which the download side later
 * uses for storage and the notification. writeToParcel and CREATOR must keep exactly the same
 * field order and types, because the parcel carries no field names.
 */
package com.tencent.klevin.download.apk;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.utils.StringUtils;

/**
 * 一次 APK 下载的请求与应用信息（合规页展示用）。任务 ID 默认是地址的 hashKey，文件名是 ID 加 .apk，目录是
 * SDK 的 apk 目录。
 */
public class DownloadTask implements Parcelable {
    private String url;
    private String taskId;
    private String dir;
    private String fileName;
    private String packageName;
    private int notificationId;
    private boolean needCompliance;
    private String appName;
    private String developer;
    private String versionName;
    private String updateTime;
    private String iconUrl;
    private String permissionUrl;
    private String privacyPolicyUrl;
    private String apkName;
    private String requestId;
    private String adData;

    /**
     * Private, so instances come only from DownloadTaskBuilder or CREATOR.
     */
    private DownloadTask() {
    }

    public String getUrl() {
        return url;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public boolean needCompliance() {
        return needCompliance;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getApkName() {
        return apkName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAdData() {
        return adData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(taskId);
        out.writeString(dir);
        out.writeString(fileName);
        out.writeString(packageName);
        out.writeInt(notificationId);
        // The boolean travels as an int: 1 for true, 0 for false. It is read back as == 1.
        out.writeInt(needCompliance ? 1 : 0);
        out.writeString(appName);
        out.writeString(developer);
        out.writeString(versionName);
        out.writeString(updateTime);
        out.writeString(iconUrl);
        out.writeString(permissionUrl);
        out.writeString(privacyPolicyUrl);
        out.writeString(apkName);
        out.writeString(requestId);
        out.writeString(adData);
    }

    /**
     * Reads the fields in exactly writeToParcel's order. A new field has to go in at the same
     * position in both places, or every later field is misread.
     */
    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            DownloadTask task = new DownloadTask();
            task.url = in.readString();
            task.taskId = in.readString();
            task.dir = in.readString();
            task.fileName = in.readString();
            task.packageName = in.readString();
            task.notificationId = in.readInt();
            task.needCompliance = in.readInt() == 1;
            task.appName = in.readString();
            task.developer = in.readString();
            task.versionName = in.readString();
            task.updateTime = in.readString();
            task.iconUrl = in.readString();
            task.permissionUrl = in.readString();
            task.privacyPolicyUrl = in.readString();
            task.apkName = in.readString();
            task.requestId = in.readString();
            task.adData = in.readString();
            return task;
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    /** 已有同 ID 的任务时，下载继续那个任务。 */
    public static class DownloadTaskBuilder {
        /**
         * Every setter writes into this one instance, and build returns it, so a builder serves
         * one task.
         */
        private final DownloadTask task = new DownloadTask();

        /**
         * The url is the only required input; when no unique ID is set, its hash supplies the ID.
         */
        public DownloadTaskBuilder(String url) {
            task.url = url;
        }

        /** 任务 ID。 */
        public DownloadTaskBuilder setUniqueId(String uniqueId) {
            task.taskId = uniqueId;
            return this;
        }

        public DownloadTaskBuilder setPackageName(String packageName) {
            task.packageName = packageName;
            return this;
        }

        public DownloadTaskBuilder setAppName(String appName) {
            task.appName = appName;
            return this;
        }

        public DownloadTaskBuilder setApkName(String apkName) {
            task.apkName = apkName;
            return this;
        }

        public DownloadTaskBuilder setNeedCompliance(boolean needCompliance) {
            task.needCompliance = needCompliance;
            return this;
        }

        /** 合规页展示的开发者、版本、更新时间、图标、权限说明与隐私政策地址。 */
        public DownloadTaskBuilder setAppDetail(String developer, String versionName, String updateTime, String iconUrl,
                                               String permissionUrl, String privacyPolicyUrl) {
            task.developer = developer;
            task.versionName = versionName;
            task.updateTime = updateTime;
            task.iconUrl = iconUrl;
            task.permissionUrl = permissionUrl;
            task.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        /** 触发下载的广告请求与广告数据。 */
        public DownloadTaskBuilder setAd(String requestId, String adData) {
            task.requestId = requestId;
            task.adData = adData;
            return this;
        }

        /**
         * dir, fileName and notificationId are always derived here and cannot be set from outside.
         * build needs SdkEnvironment's apk directory to be available.
         */
        public DownloadTask build() {
            if (task.taskId == null) {
                // The same url always gives the same ID, so repeated requests for one url map to
                // the same task.
                task.taskId = StringUtils.hashKey(task.url);
            }
            task.dir = SdkEnvironment.getInstance().getApkDir().getPath();
            // Example: an ID "k1" gives the file name "k1.apk" inside the apk directory.
            task.fileName = task.taskId + ".apk";
            // 非 0，作为这个任务的通知 ID。
            task.notificationId = task.taskId.hashCode() & 0x7fffffff | 1;
            return task;
        }
    }
}
