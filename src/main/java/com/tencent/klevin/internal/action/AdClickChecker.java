/*
 * Reports a click as handled when the ad names a package and that app is installed on the device;
 * an ad without a package name is never handled.
 */
package com.tencent.klevin.internal.action;

import android.content.Context;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.utils.AppUtils;
import com.tencent.klevin.utils.StringUtils;

/** Whether a click on an ad's video needs no page of its own: the ad's app is already installed. */
public final class AdClickChecker {
    private AdClickChecker() {
    }

    public static boolean isClickHandled(Context context, AdInfo adInfo) {
        String packageName = adInfo.getPackageName();
        return StringUtils.isNotEmpty(packageName) && AppUtils.isInstalled(context, packageName);
    }
}
