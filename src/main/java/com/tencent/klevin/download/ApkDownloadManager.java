/*
 * Central APK download manager. init keeps an application context, registers notification and
 * package receivers, configures the download engine, restores handlers for stored tasks in the
 * background and subscribes the state listener. A download request is checked against
 * preconditions on the caller's thread and then looked up in the engine in the background. On the
 * main thread it then goes to install, a toast, the compliance screen, the network tip screen or a
 * direct engine start. Engine DownloadInfo records are turned into ApkTask snapshots for callers,
 * and per-task ApkDownloadHandler objects live in taskMap, which the listener and helper runnables
 * share.
 */
package com.tencent.klevin.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.download.apk.ApkInitConfig;
import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskDispatcher;
import com.tencent.klevin.download.apk.ApkTaskListener;
import com.tencent.klevin.download.apk.ApkTaskState;
import com.tencent.klevin.download.apk.DefaultDownloadStore;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.download.apk.handler.ApkDownloadHandler;
import com.tencent.klevin.download.apkdownloader.receiver.ApkInstallBroadcastReceiver;
import com.tencent.klevin.download.apkdownloader.receiver.NotificationBroadcastReceiver;
import com.tencent.klevin.download.apkdownloader.view.ComplianceActivity;
import com.tencent.klevin.download.apkdownloader.view.NetworkTipActivity;
import com.tencent.klevin.download.engine.DownloadConfig;
import com.tencent.klevin.download.engine.DownloadEngine;
import com.tencent.klevin.download.engine.DownloadInfo;
import com.tencent.klevin.download.engine.DownloadListener;
import com.tencent.klevin.download.engine.DownloadRequest;
import com.tencent.klevin.download.engine.DownloadState;
import com.tencent.klevin.download.engine.DownloadType;
import com.tencent.klevin.download.engine.Downloader;
import com.tencent.klevin.download.engine.log.LogCallback;
import com.tencent.klevin.download.engine.store.DownloadStore;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.NetworkUtils;
import com.tencent.klevin.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ApkDownloadManager 实现了 IApkDownloader 接口，提供 APK 下载与管理功能。
 */
public class ApkDownloadManager implements IApkDownloader {
    /**
     * Engine instance taken from DownloadEngine during init; it stays null if init never ran or
     * the engine returned none, and then every task operation only logs and returns.
     */
    Downloader downloader;
    private DownloadStore downloadStore; // 下载任务持久化存储
    /**
     * Handlers keyed by task id: filled lazily by getOrCreateTask, replaced by the state listener
     * on CREATE and removed on DELETE, so each id maps to at most one handler.
     */
    final HashMap<String, ApkDownloadHandler> taskMap = new HashMap<>();
    /**
     * One listener for the manager's lifetime, registered with the engine in init; it routes APK
     * state changes to taskMap handlers and the dispatcher.
     */
    private final DownloadListener stateListener = new ApkDownloadStateListener(this);
    private LogCallback logger = new DownloadLogger(this);
    /**
     * Application context set by init; it is null until then, which makes
     * checkDownloadPreconditions reject every request.
     */
    Context context;

    /**
     * Holder idiom: the JVM initializes this class on the first getInstance call, so exactly one
     * manager is created without explicit locking.
     */
    private static final class SingletonHolder {
        static ApkDownloadManager instance = new ApkDownloadManager();
    }

    private ApkDownloadManager() {
        // 私有构造
    }

    public static ApkDownloadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the handler for taskInfo.taskId, creating and storing one on first use, so events
     * that arrive without an earlier CREATE still reach a handler.
     */
    ApkDownloadHandler getOrCreateTask(DownloadInfo taskInfo) {
        ApkDownloadHandler handler = taskMap.get(taskInfo.taskId);
        if (handler == null) {
            handler = new ApkDownloadHandler(context, taskInfo);
            taskMap.put(taskInfo.taskId, handler);
        }
        return handler;
    }

    @Override
    public void init(Context context, ApkInitConfig option) {
        // The application context is kept instead of the caller's, so the long-lived singleton
        // never holds on to an Activity.
        this.context = context.getApplicationContext();
        this.registerReceivers(this.context);
        // The default store is created only once, and only when enableStore is set; otherwise a
        // null store goes into the engine config.
        if (this.downloadStore == null && option.enableStore) {
            this.downloadStore = new DefaultDownloadStore();
        }

        // Resume-on-Wi-Fi is fixed when init runs: it is true only if onlyWifi is set and Wi-Fi is
        // connected at that moment, so onlyWifi=true on mobile data gives false.
        DownloadConfig config = new DownloadConfig.Builder()
                .setStore(this.downloadStore)
                .setResumeOnWifi(option.onlyWifi && NetworkUtils.isWifiConnected(this.context))
                .setLogger(this.logger).build();
        DownloadEngine.init(this.context, config);

        // If the engine yields no downloader, stored tasks are not restored and the listener is
        // not registered.
        this.downloader = DownloadEngine.getDownloader();
        if (this.downloader != null) {
            // Restoring handlers runs off the calling thread because it reads every stored task;
            // the listener is registered right after that job is queued.
            TaskExecutor.getInstance().execute(new ResumeTasksRunnable(this, context));
            this.downloader.registerListener(this.stateListener);
        }
    }

    @Override
    public void downloadApk(DownloadTask task) {
        // A rejected request stops here with only a log line, or with the launch of the already
        // installed app.
        if (!checkDownloadPreconditions(task)) {
            return;
        }
        // 在后台线程查询是否已存在相同任务
        TaskExecutor.getInstance().execute(new QueryTaskRunnable(this, task));
    }

    /**
     * Starts the download at once on Wi-Fi; on any other connection it opens NetworkTipActivity
     * with the task instead.
     */
    final void startDownloadWithNetworkCheck(DownloadTask apkDownloadInfo) {
        if (NetworkUtils.isWifiConnected(this.context)) {
            this.startDownload(apkDownloadInfo);
        } else {
            this.showNetworkTipActivity(apkDownloadInfo);
        }
    }

    /**
     * Path for a new task or one whose file is gone: the compliance screen comes first when the
     * task needs it, otherwise the Wi-Fi check.
     */
    void handleDownloadRequest(DownloadTask apkDownloadInfo) {
        if (apkDownloadInfo.needCompliance()) {
            this.showComplianceActivity(apkDownloadInfo);
        } else {
            this.startDownloadWithNetworkCheck(apkDownloadInfo);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: context, task, connectivity,
     * downloader, installed package, then URL. An installed package launches the app and returns
     * false, so nothing is downloaded even if the URL is empty.
     */
    private boolean checkDownloadPreconditions(DownloadTask apkDownloadInfo) {
        if (this.context == null) {
            Logger2.e("KLEVIN_downloadApk", "Context为空");
            return false;
        } else if (apkDownloadInfo == null) {
            Logger2.e("KLEVIN_downloadApk", "apkDownloadInfo为空");
            return false;
        } else if (!NetworkUtils.isNetworkConnected(this.context)) {
            Logger2.e("KLEVIN_downloadApk", "当前网络未连接");
            return false;
        } else if (this.downloader == null) {
            Logger2.e("KLEVIN_downloadApk", "下载器未初始化");
            return false;
        } else if (AppUtils.isInstalled(this.context, apkDownloadInfo.getPackageName())) {
            AppUtils.launchApp(this.context, apkDownloadInfo.getPackageName());
            return false;
        } else {
            String url = apkDownloadInfo.getUrl();
            Logger2.i("KLEVIN_downloadApk", "下载Apk url:" + url);
            if (TextUtils.isEmpty(url)) {
                Logger2.e("KLEVIN_downloadApk", "下载链接为空");
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void installApk(Context context, String taskId) {
        // Installation is queued on the background executor; InstallRunnable looks up the task,
        // marks it INSTALL and hands its file to ApkInstallHelper.
        TaskExecutor.getInstance().execute(new InstallRunnable(this, taskId, context));
    }

    private void showComplianceActivity(DownloadTask apkDownloadInfo) {
        Intent intent = new Intent();
        intent.setClass(this.context, ComplianceActivity.class);

// 添加FLAG_ACTIVITY_NEW_TASK标志，确保在非Activity上下文中也能正常启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The whole task travels as the intent extra named apkDownloadInfo, the same key the
        // network tip screen receives.
        intent.putExtra("apkDownloadInfo", apkDownloadInfo);
        this.context.startActivity(intent);
    }

    private void showNetworkTipActivity(DownloadTask apkDownloadInfo) {
        Intent intent = new Intent();
        intent.setClass(this.context, NetworkTipActivity.class);

// 添加FLAG_ACTIVITY_NEW_TASK标志，确保在非Activity上下文中也能正常启动
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("apkDownloadInfo", apkDownloadInfo);
        this.context.startActivity(intent);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Builds a resumable, APK-typed engine request from the task; the APK type is what makes
     * ApkDownloadStateListener act on its events. Reached through downloadApk, this runs on the
     * main thread, which the toast needs.
     */
    public void startDownload(DownloadTask apkDownloadInfo) {
        DownloadRequest request
                = new DownloadRequest.Builder(apkDownloadInfo.getUrl())
                .setDir(apkDownloadInfo.getDir())
                .setPackageName(apkDownloadInfo.getPackageName())
                .setNotificationId(apkDownloadInfo.getNotificationId())
                .setTaskId(apkDownloadInfo.getTaskId())
                .setFileName(apkDownloadInfo.getFileName())
                .setResumable(true)
                .setType(DownloadType.APK)
                .setAppName(apkDownloadInfo.getAppName())
                .setRequestId(apkDownloadInfo.getRequestId())
                .setAdData(apkDownloadInfo.getAdData())
                .build();
        // Only return code 0 shows the toast; any other code is passed over here without a
        // message.
        int retCode = this.downloader.start(request);
        if (retCode == 0) {
            Toast.makeText(this.context, "已开始下载，可在通知栏查看", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Delete and pause only forward to the engine; handler removal and notification cancel happen
     * in the listener when a DELETE event arrives.
     */
    public void deleteTask(String taskId) {
        if (this.downloader != null) {
            this.downloader.delete(taskId);
        } else {
            Logger2.e("KLEVIN_downloadApk", "ITkdDownloader is null delete");
        }

    }

    public void pauseTask(String taskId) {
        if (this.downloader != null) {
            this.downloader.pause(taskId);
        } else {
            Logger2.e("KLEVIN_downloadApk", "ITkdDownloader is null pause");
        }

    }

    /**
     * Returns null both when the downloader is missing and when the engine has no task with that
     * id.
     */
    @Override
    public ApkTask getTask(String taskId) {
        if (this.downloader != null) {
            return this.toTaskInfo(this.downloader.getTask(taskId));
        }
        Logger2.e("KLEVIN_downloadApk", "ITkdDownloader is null getTask");
        return null;
    }

    /**
     * Never returns null: an empty list comes back when the downloader is missing or the engine
     * returns null.
     */
    @Override
    public List<ApkTask> getAllTasks() {
        if (this.downloader != null) {
            List<ApkTask> apkTasks = new ArrayList<>();
            List<DownloadInfo> downloadInfoList = this.downloader.getAllTasks();
            if (downloadInfoList != null) {
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    apkTasks.add(this.toTaskInfo(downloadInfo));
                }
            }
            return apkTasks;
        } else {
            Logger2.e("KLEVIN_downloadApk", "ITkdDownloader is null getAllTask");
            return new ArrayList<>();
        }
    }

    /**
     * Builds a fresh ApkTask on each call, so callers that change its state leave the engine
     * record untouched. A missing error becomes code 0 with an empty message; null input gives
     * null.
     */
    ApkTask toTaskInfo(DownloadInfo downloadInfo) {
        ApkTask apkTask = null;
        if (downloadInfo != null) {
            apkTask = (new ApkTask.Builder())
                    .setNotificationId(downloadInfo.notificationId)
                    .setUrl(downloadInfo.url)
                    .setTaskId(downloadInfo.taskId)
                    .setDir(downloadInfo.dir)
                    .setFileName(downloadInfo.fileName)
                    .setPackageName(downloadInfo.packageName)
                    .setProgress(downloadInfo.progress)
                    .setTotalSize(downloadInfo.totalSize)
                    .setSize(downloadInfo.size)
                    .setCreateTime(downloadInfo.createTime)
                    .setState(this.toTaskState(downloadInfo.state, downloadInfo.packageName))
                    .setSavedPath(downloadInfo.savedPath)
                    .setErrorCode(downloadInfo.error == null ? 0 : downloadInfo.error.code)
                    .setErrorMessage(downloadInfo.error == null ? "" : downloadInfo.error.message)
                    .setRequestId(downloadInfo.requestId)
                    .setAdData(downloadInfo.adData)
                    .build();
        }
        return apkTask;
    }

    /**
     * Maps engine states one to one, except COMPLETE, which becomes INSTALLED whenever the package
     * is currently installed on the device, whether or not this file installed it.
     */
    private ApkTaskState toTaskState(DownloadState downloadState, String packageName) {
        switch (downloadState) {
            case NONE: // 初始状态
                return ApkTaskState.NONE;
            case CREATE: // 刚创建，还未调度
                return ApkTaskState.CREATE;
            case WAITING: // 等待执行（排队中）
                return ApkTaskState.WAITING;
            case START: // 任务开始
                return ApkTaskState.START;
            case PROGRESS: // 下载进度更新
                return ApkTaskState.PROGRESS;
            case FAILED: // 下载失败
                return ApkTaskState.FAILED;
            case PAUSE: // 暂停
                return ApkTaskState.PAUSE;
            case RESTART: // 重启任务
                return ApkTaskState.RESTART;
            case COMPLETE: // 下载完成，已安装时视为已安装
                if (AppUtils.isInstalled(context, packageName)) {
                    return ApkTaskState.INSTALLED;
                }
                return ApkTaskState.COMPLETE;
            case DELETE: // 删除任务
                return ApkTaskState.DELETE;
            default:
                return ApkTaskState.NONE; // 不应该走到这里
        }
    }

    @Override
    public void addTaskListener(ApkTaskListener listener) {
        ApkTaskDispatcher.getInstance().addListener(listener);
    }

    @Override
    public void removeTaskListener(ApkTaskListener listener) {
        ApkTaskDispatcher.getInstance().removeListener(listener);
    }

    /**
     * Registers the notification action receiver; on API 33 and above it is flagged not exported,
     * so other apps cannot send these actions to it.
     */
    private void registerReceivers(Context context) {
        NotificationBroadcastReceiver notificationBroadcastReceiver = new NotificationBroadcastReceiver();
        IntentFilter notificationIntentFilter = new IntentFilter();
        notificationIntentFilter.addAction("notification_pause");
        notificationIntentFilter.addAction("notification_restart");
        notificationIntentFilter.addAction("notification_install");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(notificationBroadcastReceiver, notificationIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(notificationBroadcastReceiver, notificationIntentFilter);
        }

        // The package-added receiver is registered only below API 30; on newer releases nothing
        // here reacts to installs, and INSTALLED comes from the isInstalled check in toTaskState.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            PackageAddedCallback callback = new PackageAddedCallback(this, context);
            ApkInstallBroadcastReceiver receiver = new ApkInstallBroadcastReceiver(callback);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addDataScheme("package");
            context.registerReceiver(receiver, intentFilter);
        }


    }

    /**
     * Reports an out-of-space install failure through the task's handler; returns false when the
     * engine has no such task and true otherwise.
     */
    public boolean markInstallFailed(String taskId) {
        DownloadInfo taskInfo = this.downloader.getTask(taskId);
        if (taskInfo != null) {
            this.getOrCreateTask(taskInfo).onInstallFailed("安装失败，内存不足", taskInfo);
            return true;
        } else {
            return false;
        }
    }

}
