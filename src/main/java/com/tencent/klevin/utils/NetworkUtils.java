/*
 * Reports whether the active network is connected and whether it is Wi-Fi or mobile data, asking
 * ConnectivityManager again on every call. getNetworkType combines the checks into 1, 2 or 0.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 当前网络：是否连接、是否 Wi-Fi 或移动数据。 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo active(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service is handled as having no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = active(context);
        // Requires a connected network of type Wi-Fi; a connecting or suspended network counts as
        // not connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi(Context context) {
        return isWifiConnected(context);
    }

    /** 1 Wi-Fi，2 移动数据，0 没有网络。 */
    public static int getNetworkType(Context context) {
        // Wi-Fi is checked first; any other connected type, such as Ethernet, gives 0 like no
        // network.
        return isWifiConnected(context) ? 1 : isMobile(context) ? 2 : 0;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
