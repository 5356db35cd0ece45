/*
 * Drives SDK startup and holds the callbacks that the rest of the package calls back into. init
 * runs on the main thread and rejects a bad context, config or file provider with an error code
 * before handing over to doInit. On the first success, doInit wires up configuration, device info,
 * downloads, app-state monitoring, reporting, the shared HTTP client, the config-update receiver,
 * tracking and image loading, then marks SdkEnvironment initialized. Later inits only swap the
 * config. The listener, receiver and task classes in this package hold the single instance and
 * call reportDownloadEvent and trackNetworkEvent on it.
 */
package com.tencent.klevin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.tencent.klevin.ads.net.HttpFetcher;
import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.core.lifecycle.AppStateMonitor;
import com.tencent.klevin.core.loader.LoaderConfig;
import com.tencent.klevin.core.loader.LoaderLogger;
import com.tencent.klevin.core.loader.LoaderManager;
import com.tencent.klevin.core.report.Reporter;
import com.tencent.klevin.download.apk.ApkInitConfig;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.lib.image.ImageLoader;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.utils.ExceptionUtils;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.LocalBroadcastHelper;
import com.tencent.klevin.utils.ReflectUtils;
import com.tencent.klevin.utils.SharedHttpClient;
import com.tencent.klevin.utils.StringUtils;
import com.tencent.klevin.utils.TaskRegistry;
import com.tencent.klevin.utils.ThreadUtils;
import com.tencent.klevin.utils.TrackReporter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

    /**
     * Registered with TaskRegistry during the first successful doInit.
     */
    private Runnable initTask = new InitTask(this);
    /**
     * One receiver instance is created with the manager, so the object registered in
     * registerConfigReceiver is always this one.
     */
    private final BroadcastReceiver configReceiver = new ConfigUpdateReceiver(this);
    /**
     * Set by init to the application context as soon as the context passes its null check, even if
     * later checks fail.
     */
    Context appContext;

    /**
     * Bridges the loader's logging interface to Logger2, mapping each level to the matching
     * Logger2 call.
     */
    private static class LogAdapter implements LoaderLogger {

        @Override
        public void d(String tag, String msg) {
            Logger2.debug(tag, msg);
        }

        @Override
        public void e(String tag, String msg) {
            Logger2.error(tag, msg);
        }

        @Override
        public void w(String tag, String msg) {
            Logger2.warn(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable tr) {
            Logger2.errorWithThrowable(tag, msg, tr);
        }
    }

    private void initImageCache(Context context) {
        ImageLoader.init(context);
    }

    private boolean isMainThread() {
        // True when the calling thread is the one that runs the main looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void initImageLoader(Context context) {
        LoaderConfig config = new LoaderConfig.Builder()
                .setFetcher(new HttpFetcher())
                .setLogger(new LogAdapter())
                .build();
        // The loader gets the application context and a config whose fetches go through
        // HttpFetcher and whose logs go through LogAdapter.
        LoaderManager.init(context.getApplicationContext(), config);
    }
    private SdkManager() {
    }

    /**
     * Synchronized on the manager, so two inits cannot interleave; the second one sees the flag
     * set by the first and takes the short path.
     */
    private synchronized void doInit(Context context, KlevinConfig config, InitializationListener listener) {
        try {
            // Short path for a repeat call after a successful init. The new config replaces the
            // stored one and is pushed to whichever device-info and config services exist, then
            // onSuccess fires without redoing any setup.
            if (SdkEnvironment.getInstance().isInitialized()) {
                Logger2.info("KLEVINSDK_ads", "已切换为" + (config.isTestEnv() ? "-测试环境" : "-正式环境"));
                SdkEnvironment.getInstance().setConfig(config);
                DeviceInfoService deviceInfoService = ModuleRouter.getInstance().getService(DeviceInfoService.class);
                if (deviceInfoService != null) {
                    deviceInfoService.setCustomController(config.getCustomController());
                }
                ConfigService configService = ModuleRouter.getInstance().getService(ConfigService.class);
                if (configService != null) {
                    configService.updateConfig(config);
                }
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }

            // Must run first: it stores the context and config that SdkEnvironment.getContext, the
            // folder getters and the module inits below read.
            SdkEnvironment.getInstance().init(context, config);

            Logger2.info("KLEVINSDK_ads", "开始初始化" + (config.isTestEnv() ? "-当前为测试环境" : "-当前为正式环境"));

            Logger2.setDebugMode(config.isDebugMode());

            // Modules start before Reporter and the HTTP client; within initModules the order is
            // configuration, device info, then downloads.
            initModules(context, config);
            AppStateMonitor.getInstance().init(context);

            Reporter.init(context);
            initHttpClient();

            TaskRegistry.getInstance().register(initTask);

            registerConfigReceiver(context);

            TrackReporter.getInstance().init(context);

            initImageCache(context);

            initImageLoader(context);

            Logger2.info("KLEVINSDK_ads", "初始化成功");
            // Set only after every step above has returned, so any exception leaves the flag false
            // and the next init runs the whole sequence again, including steps that had already
            // completed.
            SdkEnvironment.getInstance().markInitialized();
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (Exception e) {
            // An Exception from any step stops setup at that point, and the listener hears
            // SDK_INIT_EXCEPTION.
            e.printStackTrace();
            if (listener != null) {
                ExpressErrorCode code = ExpressErrorCode.SDK_INIT_EXCEPTION;
                listener.onError(code.code, code.message);
            }
            Logger2.info("KLEVINSDK_ads", "初始化错误");
        }
    }

    private void initModules(Context context, KlevinConfig config) {
        initConfiguration(context, config);
        initDeviceInfo(context, config);
        initDownload(context);
    }

    /**
     * Runs in each full doInit and replaces any earlier client. Connection failures are retried,
     * and every call reports its lifecycle through NetworkEventListener.
     */
    private void initHttpClient() {
        // Built with timeouts of 10 s, 10 s and 30 s. The result is stored in the static field
        // SharedHttpClient.client.
        SharedHttpClient.client = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .eventListener(new NetworkEventListener(this))
                .build();
    }

    private void registerConfigReceiver(Context context) {
        // Because the receiver is registered with the local broadcast helper, only broadcasts sent
        // through that helper with the config-update action reach ConfigUpdateReceiver.
        LocalBroadcastHelper.getInstance(context).registerReceiver(configReceiver, new IntentFilter("com.tencent.klevin.config.ACTION_CONFIG_UPDATE"));
    }

    public static SdkManager getInstance() {
        return SdkManagerHolder.instance;
    }

    final void initBugly(Context context) {
        // Runs only when the CrashReport class can be found. It writes one fixed key and value to
        // a private preferences file, then posts BuglyInitTask to run two seconds later on the
        // ThreadUtils handler.
        if (ReflectUtils.classExists("com.tencent.bugly.crashreport.CrashReport")) {
            SharedPreferences sp = context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("BUGLY_APP_ID_PLACEHOLDER", "2.9.1.5");
            editor.apply();

            ThreadUtils.getHandler().postDelayed(new BuglyInitTask(this), 2000L);
        }
    }

    /**
     * True only when FileProvider.getUriForFile returns non-null for the authority
     * "<package>.klevin.fileProvider" and the apk directory. Any exception gives false.
     */
    private boolean checkFileProvider(Context ctx) {
        String authority = ctx.getPackageName() + ".klevin.fileProvider";
        try {
            if (FileProvider.getUriForFile(ctx, authority, SdkEnvironment.getInstance().getApkDir()) != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void init(Context context, KlevinConfig config, InitializationListener listener) {
        // Checks run in this order, and each failure calls onError and returns before doInit. A
        // call off the main thread, a null context or a null config gives SDK_INIT_ERROR. A config
        // that fails checkValidity, or on API 18 and up a failed file provider lookup, gives
        // SDK_INIT_CONFIG_ERROR. A null listener is allowed and only logs a warning.
        if (!isMainThread()) {
            Log.e("KLEVINSDK_ads", "is not main thread!!!");
            if (listener != null) {
                ExpressErrorCode code = ExpressErrorCode.SDK_INIT_ERROR;
                listener.onError(code.code, code.message);
            }
            return;
        }

        if (context == null) {
            Log.e("KLEVINSDK_ads", "context is null!!!");
            if (listener != null) {
                ExpressErrorCode code = ExpressErrorCode.SDK_INIT_ERROR;
                listener.onError(code.code, code.message);
            }
            return;
        }
        appContext = context.getApplicationContext();

        if (config == null) {
            Log.e("KLEVINSDK_ads", "config is null!!!");
            if (listener != null) {
                ExpressErrorCode code = ExpressErrorCode.SDK_INIT_ERROR;
                listener.onError(code.code, code.message);
            }
            return;
        }

        if (!config.checkValidity(context)) {
            Log.e("KLEVINSDK_ads", "please check config!!!");
            if (listener != null) {
                ExpressErrorCode code = ExpressErrorCode.SDK_INIT_CONFIG_ERROR;
                listener.onError(code.code, code.message);
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= 18) {
            // checkFileProvider goes through getApkDir, so the apk folder is created here if it is
            // missing.
            if (!checkFileProvider(context)) {
                Log.e("KLEVINSDK_ads", "please check FileProvider!!!");
                if (listener != null) {
                    ExpressErrorCode code = ExpressErrorCode.SDK_INIT_CONFIG_ERROR;
                    listener.onError(code.code, code.message);
                }
                return;
            }
        }

        if (listener == null) {
            Log.w("KLEVINSDK_ads", "init callback is null, will not cb!");
        }

        doInit(context, config, listener);
    }

    // Deletes the oldest apks so that only two entries are left in the apk directory
    final void cleanOldApks() {
        try {
            File apkDir = SdkEnvironment.getInstance().getApkDir();
            if (!apkDir.exists()) {
                return;
            }
            File[] apkFiles = apkDir.listFiles();
            if (apkFiles == null || apkFiles.length <= 2) {
                return;
            }
            TreeMap<Long, File> sortedApks = new TreeMap<Long, File>();
            // The delete count is taken from every entry in the folder, but only names ending in
            // .apk are candidates. For example, 5 entries of which 4 are apks give a count of 3,
            // so the 3 oldest apks are deleted and one apk plus the other entry remain.
            int deleteCount = apkFiles.length - 2;
            for (File f : apkFiles) {
                if (f.getName().endsWith(".apk")) {
                    // Keyed by lastModified, so the loop below visits the oldest first. Two apks
                    // with the same timestamp share a key, and the one put later replaces the
                    // earlier one in the map.
                    sortedApks.put(f.lastModified(), f);
                }
            }
            for (Map.Entry<Long, File> entry : sortedApks.entrySet()) {
                if (deleteCount <= 0) {
                    break;
                }
                FileUtils.delete(entry.getValue());
                --deleteCount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initConfiguration(Context context, KlevinConfig config) {
        try {
            // Loaded by name so the SDK still starts without this module class. Any Throwable from
            // loading or onStart is printed, and the service lookup below then decides whether
            // init runs.
            String className = "com.tencent.klevin.config.ConfigurationLike";
            IModuleLike module = (IModuleLike) Class.forName(className).newInstance();
            module.onStart();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // Init is skipped when no ConfigService is registered with ModuleRouter.
        ConfigService configService = ModuleRouter.getInstance().getService(ConfigService.class);
        if (configService != null) {
            configService.init(context, config);
        }
    }

    private void initDeviceInfo(Context context, KlevinConfig config) {
        try {
            // Same reflective start as initConfiguration; the device-info service then receives
            // the config's custom controller.
            String className = "com.tencent.klevin.deviceinfo.DeviceInfoLike";
            IModuleLike module = (IModuleLike) Class.forName(className).newInstance();
            module.onStart();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        DeviceInfoService deviceInfoService = ModuleRouter.getInstance().getService(DeviceInfoService.class);
        if (deviceInfoService != null) {
            deviceInfoService.init(context, config.getCustomController());
        }
    }

    void reportDownloadEvent(String requestId, String eventName) {
        JSONObject extInfo = new JSONObject();
        String reportStr = "";
        try {
            // Builds {"materital_type":"apk"}; if the put throws, the report is still sent with
            // the initial string.
            extInfo.put("materital_type", "apk");
            reportStr = extInfo.toString();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        Reporter.reportEvent("Download", requestId, eventName, 0, "", reportStr, 0, "", "error", null, 0);
    }

    private void initDownload(Context context) {
        try {
            String className = "com.tencent.klevin.download.ApkDownloadLike";
            IModuleLike module = (IModuleLike) Class.forName(className).newInstance();
            module.onStart();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        IApkDownloader downloadService = ModuleRouter.getInstance().getService(IApkDownloader.class);
        if (downloadService != null) {
            // Downloads install automatically and show a notification. The status listener is
            // registered only when the service exists.
            downloadService.init(context, new ApkInitConfig.Builder().build());
            downloadService.addTaskListener(new DownloadStatusListener(this));
        }
    }

    void trackNetworkEvent(Call call, String event) {
        // Returns quietly for a null call, a missing request or URL, or an empty event name.
        try {
            if (call == null
                    || call.request() == null
                    || call.request().url() == null
                    || StringUtils.isEmpty(event)) {
                return;
            }
            String url = call.request().url().toString();
            // Only ad-fetch requests and .mp4 or .jpg downloads are logged. For example, a URL
            // ending in .mp4 at callStart logs "[url][current millis]callStart" under the
            // network_track tag; other URLs are ignored.
            if (StringUtils.isNotEmpty(url) && (url.endsWith("v2/ssp/get_ads_comp")
                    || url.endsWith(".mp4")
                    || url.endsWith(".jpg"))) {
                Logger2.verbose("network_track",
                        "[" + url + "]" + "[" + System.currentTimeMillis() + "]" + event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportThrowable(Throwable tr) {
        // tr must be non-null; its message is logged before ExceptionUtils.report receives it.
        Logger2.error("KLEVINSDK_ads", "report throwable: " + tr.getMessage());
        ExceptionUtils.report(tr);
    }

    final void checkX5Version() {
        try {
            // Looked up by reflection so the SDK works without this class. The static version
            // method's result is wrapped as {"version": ...}, and X5VersionReportTask sends it two
            // seconds later. Any exception, including a missing class or a null version, is only
            // logged.
            Class<?> x5Sdk = Class.forName("com.tencent.smtt.sdk.QbSdk");
            Method getSdkVersion = x5Sdk.getDeclaredMethod("getTbsSdkVersion");
            Object version = getSdkVersion.invoke(x5Sdk);
            JSONObject extInfo = new JSONObject();
            extInfo.put("version", version.toString());
            ThreadUtils.getHandler().postDelayed(new X5VersionReportTask(this, extInfo.toString()), 2000L);
        } catch (Exception e) {
            Logger2.error("KLEVINSDK_ads", "checkX5Version failed : " + e.toString());
        }
    }

    public boolean setPersonalizeEnabled(boolean enable) {
        // Returns false and changes nothing when no config has been stored yet, that is, before
        // init reaches SdkEnvironment.init.
        KlevinConfig config = SdkEnvironment.getInstance().getConfig();
        if (config != null) {
            config.setPersonalizeEnabled(enable);
            Log.i("KLEVINSDK_ads", "setPersonalizeEnabled: " + enable);
            return true;
        }
        return false;
    }

    private static class SdkManagerHolder {

        /**
         * The holder creates the manager lazily and once; the annotation covers the static field
         * holding an instance with a Context field.
         */
        @SuppressLint("StaticFieldLeak")
        private static final SdkManager instance = new SdkManager();
    }
}
