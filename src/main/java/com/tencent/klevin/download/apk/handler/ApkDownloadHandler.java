/*
 * Renders the system notification for one download at each stage. Every stage posts under
 * info.notificationId, so each call replaces that task's previous notification with a fresh
 * builder and drops older actions. The constructor makes sure the low-importance channel exists on
 * API 26 and later. Action buttons send broadcasts restricted to this app's package. Tapping the
 * body opens a confirmation screen carrying the task's url, uniqueId and appName.
 */
package com.tencent.klevin.download.apk.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.klevin.download.apkdownloader.view.CancelDownloadActivity;
import com.tencent.klevin.download.apkdownloader.view.InstallTipActivity;
import com.tencent.klevin.download.engine.DownloadInfo;

/**
 * 一个 APK 任务在通知栏的进度：下载中可暂停（点通知问是否取消），暂停后可继续，完成后可安装（点通知问是否
 * 安装）。按钮发出本应用内的广播 notification_pause / notification_restart / notification_install。
 */
public class ApkDownloadHandler {
    public static final String CHANNEL_ID = "klevin_apk_download";

    private final Context context;
    private final NotificationManager manager;

    public ApkDownloadHandler(Context context, DownloadInfo info) {
        // Holds the application context, so the handler does not keep a caller's Activity alive.
        this.context = context.getApplicationContext();
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating the channel once means every later builder can
        // use CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "应用下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void onStart(DownloadInfo info) {
        onProgress(info);
    }

    /**
     * The bar is indeterminate while totalSize is unknown (0 or less). Ongoing makes the
     * notification impossible to swipe away while downloading.
     */
    public void onProgress(DownloadInfo info) {
        show(info, builder(info, "正在下载 " + info.progress + "%")
                .setProgress(100, info.progress, info.totalSize <= 0)
                .setOngoing(true)
                .setContentIntent(screen(info, CancelDownloadActivity.class))
                .addAction(action(info, "暂停", "notification_pause")));
    }

    /**
     * Not ongoing, so a paused download's notification can be dismissed.
     */
    public void onPause(DownloadInfo info) {
        show(info, builder(info, "已暂停 " + info.progress + "%")
                .setProgress(100, info.progress, false)
                .setContentIntent(screen(info, CancelDownloadActivity.class))
                .addAction(action(info, "继续", "notification_restart")));
    }

    /**
     * No progress bar is shown, because this builder never calls setProgress.
     */
    public void onComplete(DownloadInfo info) {
        show(info, builder(info, "下载完成，点击安装")
                .setContentIntent(screen(info, InstallTipActivity.class))
                .addAction(action(info, "安装", "notification_install")));
    }

    /**
     * The message is shown as given, and tapping still offers the install screen.
     */
    public void onInstallFailed(String message, DownloadInfo info) {
        show(info, builder(info, message).setContentIntent(screen(info, InstallTipActivity.class)));
    }

    private Notification.Builder builder(DownloadInfo info, String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // Falls back to the file name when appName is null. Only-alert-once stops repeated
        // progress updates from sounding again.
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(info.appName != null ? info.appName : info.fileName)
                .setContentText(text)
                .setOnlyAlertOnce(true);
    }

    private void show(DownloadInfo info, Notification.Builder builder) {
        manager.notify(info.notificationId, builder.build());
    }

    /**
     * The explicit package keeps the broadcast inside this app. The notification id travels under
     * the extra key "type". FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
     * PendingIntent, and FLAG_IMMUTABLE stops others from changing them.
     */
    private Notification.Action action(DownloadInfo info, String title, String actionName) {
        Intent intent = new Intent(actionName).setPackage(context.getPackageName())
                .putExtra("url", info.url).putExtra("uniqueId", info.taskId).putExtra("type", info.notificationId);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode(info, actionName), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(null, title, pending).build();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context, not from an Activity.
     */
    private PendingIntent screen(DownloadInfo info, Class<?> screen) {
        Intent intent = new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("appName", info.appName).putExtra("url", info.url).putExtra("uniqueId", info.taskId);
        return PendingIntent.getActivity(context, requestCode(info, screen.getName()), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A separate request code per task and target stops PendingIntents from replacing one another,
     * since intents that differ only in extras count as the same. For example, notificationId 7
     * with "notification_pause" gives 217 plus that string's hashCode; the sum wraps on int
     * overflow.
     */
    private static int requestCode(DownloadInfo info, String what) {
        return 31 * info.notificationId + what.hashCode();
    }
}
