/*
 * Handles broadcasts fired from download notifications. It reads the action plus the url, uniqueId
 * and type extras, and dismisses the notification whose id came in the type extra. It then pauses,
 * restarts or installs the task identified by uniqueId through the shared ApkDownloadManager
 * singleton. Any failure, including a null action, is caught and passed to
 * KlevinManager.reportException instead of escaping the receiver.
 */
package com.tencent.klevin.download.apkdownloader.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.ApkDownloadManager;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.utils.NetworkUtils;

/**
 * 通知栏点击事件
 **/
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            String url = intent.getStringExtra("url");
            String uniqueId = intent.getStringExtra("uniqueId");
            // -1 marks an intent without a type extra; no notification is cancelled then, but the
            // action branch below still runs.
            int notificationId = intent.getIntExtra("type", -1);
            if (notificationId != -1) {
                NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyManager.cancel(notificationId);
            }
            if (action.equals("notification_pause")) {
                ApkDownloadManager.getInstance().pauseTask(uniqueId);
            } else if (action.equals("notification_restart")) {
                // Restart builds a new task from the url and uniqueId extras rather than looking
                // up a stored task object.
                DownloadTask downloadTask = new DownloadTask.DownloadTaskBuilder(url)
                        .setUniqueId(uniqueId)
                        .build();
                ApkDownloadManager.getInstance().startDownload(downloadTask);
                Logger2.info("KLEVIN_notification", "user click resume download , networktype is mobile : " + NetworkUtils.isMobile(context));
            } else if (action.equals("notification_install")) {
                ApkDownloadManager.getInstance().installApk(context, uniqueId);
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
