/*
 * Holds the one AccountApi for the process. create reads the backend address from the app's own
 * manifest meta-data, builds an ApiClient from it and stores it in instance; get hands that stored
 * client out. create must run before any get, and each later create replaces the client.
 */
package api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalrenex.sdk.SdkConfig;

/**
 * 进程内唯一的接口客户端。后台地址由接入方在 AndroidManifest 的 application 下以 meta-data
 * {@link #BASE_URL_KEY} 给出。
 */
public final class ApiProvider {
    public static final String BASE_URL_KEY = "com.dalrenex.sdk.API_BASE_URL";

    private static volatile AccountApi instance;

    private ApiProvider() {
    }

    /** 按配置建立客户端；没有配置后台地址时返回 null。 */
    public static synchronized AccountApi create(Context context, SdkConfig config) {
        String baseUrl = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            baseUrl = metaData == null ? null : metaData.getString(BASE_URL_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            // 自身包名总能找到。
        }
        // A blank or absent address yields null and leaves any earlier instance unchanged.
        if (baseUrl == null || baseUrl.trim().length() == 0) {
            return null;
        }
        instance = new ApiClient(baseUrl.trim(), config);
        return instance;
    }

    /**
     * The context is not used; this only delegates to get().
     */
    public static AccountApi get(Context context) {
        return get();
    }

    /** 初始化之前调用会抛出 IllegalStateException。 */
    public static AccountApi get() {
        AccountApi api = instance;
        if (api == null) {
            throw new IllegalStateException("BaiYouSdk is not initialized");
        }
        return api;
    }
}
