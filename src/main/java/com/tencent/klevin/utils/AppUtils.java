/*
 * Package-manager helpers: checking whether an app is installed, launching it and reading this
 * app's own package name.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/** 已安装应用的查询与启动。 */
public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra details; the lookup only serves to see whether the package
            // exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher entry is not started and nothing is reported.
        if (launch != null) {
            // NEW_TASK lets a context that is not an Activity start the app.
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
