/*
 * Holds the SDK's process-wide state: the application context, the current KlevinConfig, an
 * initialized flag and the on-disk folders. SdkManager.doInit fills in the context and config
 * through init, replaces the config on later inits through setConfig, and sets the flag through
 * markInitialized. getContext falls back to a reflective lookup of the current Application when
 * init has not run. Every folder getter creates its folder on first use, and again if it has since
 * been deleted.
 */
package com.tencent.klevin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.klevin.utils.FileUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SdkEnvironment {
    /** 设置：配置服务的地址（以 / 结尾），替代内置的配置服务域名。 */
    public static final String CONFIG_SERVER_KEY = "com.tencent.klevin.CONFIG_SERVER";
    /** 设置：统计事件的上报地址。 */
    public static final String STATS_URL_KEY = "com.tencent.klevin.STATS_URL";
    /** 设置：广告服务的地址（以 / 结尾）。 */
    public static final String AD_SERVER_KEY = "com.tencent.klevin.AD_SERVER";

    private Context appContext;
    private boolean initialized = false;

    private KlevinConfig config;

    private File klevinDataDir;
    private File klevinCacheDir;
    private File adDir;
    private File apkDir;
    private File interactiveDir;
    private File admobWebCacheDir;
    private File admobWebDatabaseDir;

    /**
     * The instance is created the first time getInstance touches this holder, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class SdkEnvironmentHolder {

        private static final SdkEnvironment instance = new SdkEnvironment();
    }

    public static SdkEnvironment getInstance() {
        return SdkEnvironmentHolder.instance;
    }

    private Context loadCurrentApplication() {
        try {
            // Reflective call to the hidden static ActivityThread.currentApplication, so a context
            // can be found before init. Each listed reflection failure is printed and returns
            // null.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThreadClass.getMethod("currentApplication");
            return (Application) currentApplication.invoke(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the application context of the one SdkManager.doInit passes, so no activity is held.
     */
    public synchronized void init(Context context, KlevinConfig config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
    }

    public File getApkDir() {
        // Re-resolved when the cached File is null or the folder no longer exists, so a deleted
        // folder is recreated; for example, the apk folder resolves to <cache root>/klevin/apk.
        if (apkDir == null || !apkDir.exists()) {
            apkDir = new File(getKlevinCacheDir(), "apk");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
        }
        return apkDir;
    }

    /**
     * 接入方在 AndroidManifest 的 application 下以 meta-data 给出的设置；没有时为 fallback。
     */
    public String getSetting(String key, String fallback) {
        // Returns fallback when no context can be found. For example, meta-data "  x/ " gives
        // "x/", while a missing or all-blank value gives fallback. A non-string value also reads
        // as null through Bundle.getString and gives fallback.
        Context context = getContext();
        if (context == null) {
            return fallback;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String value = metaData == null ? null : metaData.getString(key);
            return value == null || value.trim().length() == 0 ? fallback : value.trim();
        } catch (PackageManager.NameNotFoundException e) {
            return fallback;
        }
    }

    public Context getContext() {
        // Checked again inside the lock so that two threads arriving before init do not both run
        // the reflective lookup; while that lookup keeps returning null, it is retried on each
        // call.
        if (appContext == null) {
            synchronized (this) {
                if (appContext == null) {
                    appContext = loadCurrentApplication();
                }
            }
        }
        if (appContext == null) {
            // Null is still returned after logging, so callers such as getKlevinCacheDir receive
            // it.
            Log.e("KLEVINSDK", "context is null, U should init sdk first");
        }
        return appContext;
    }

    public File getKlevinCacheDir() {
        if (klevinCacheDir == null || !klevinCacheDir.exists()) {
            // The root comes from FileUtils.getCacheRootDir; the apk, ad, interactive,
            // admobwebcache and admobwebdatabase folders all sit under this klevin folder.
            klevinCacheDir = new File(FileUtils.getCacheRootDir(getContext()), "klevin");
            if (!klevinCacheDir.exists()) {
                klevinCacheDir.mkdirs();
            }
        }
        return klevinCacheDir;
    }

    public synchronized KlevinConfig getConfig() {
        return config;
    }

    public File getKlevinDataDir() {
        if (klevinDataDir == null || !klevinDataDir.exists()) {
            klevinDataDir = new File(FileUtils.getDataRootDir(getContext()), "klevin");
            if (!klevinDataDir.exists()) {
                klevinDataDir.mkdirs();
            }
        }
        return klevinDataDir;
    }


    public File getInteractiveDir() {
        if (interactiveDir == null || !interactiveDir.exists()) {
            interactiveDir = new File(getKlevinCacheDir(), "interactive");
            if (!interactiveDir.exists()) {
                interactiveDir.mkdirs();
            }
        }
        return interactiveDir;
    }

    public File getAdmobWebCacheDir() {
        if (admobWebCacheDir == null || !admobWebCacheDir.exists()) {
            admobWebCacheDir = new File(getKlevinCacheDir(), "admobwebcache");
            if (!admobWebCacheDir.exists()) {
                admobWebCacheDir.mkdirs();
            }
        }
        return admobWebCacheDir;
    }

    public File getAdmobWebDatabaseDir() {
        if (admobWebDatabaseDir == null || !admobWebDatabaseDir.exists()) {
            admobWebDatabaseDir = new File(getKlevinCacheDir(), "admobwebdatabase");
            if (!admobWebDatabaseDir.exists()) {
                admobWebDatabaseDir.mkdirs();
            }
        }
        return admobWebDatabaseDir;
    }

    /**
     * Returns the flag boxed. It stays false until doInit finishes every step, so after a failed
     * first init the next call runs the full setup again.
     */
    public synchronized Boolean isInitialized() {
        return initialized;
    }

    public synchronized void markInitialized() {
        initialized = true;
    }

    private  SdkEnvironment() {

    }

    /**
     * Used by doInit when init is called again after a success, replacing the config that init
     * stored.
     */
    public synchronized void setConfig(KlevinConfig config) {
        this.config = config;
    }

    public File getAdDir() {
        if (adDir == null || !adDir.exists()) {
            adDir = new File(getKlevinCacheDir(), "ad");
            if (!adDir.exists()) {
                adDir.mkdirs();
            }
        }
        return adDir;
    }
}
