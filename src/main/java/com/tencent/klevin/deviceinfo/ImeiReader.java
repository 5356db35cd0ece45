/*
 * Produces the MD5 of the device IMEI, or an empty string when remote config disables privacy
 * reporting or no IMEI is available.
 */
package com.tencent.klevin.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.utils.Md5Utils;
import com.tencent.klevin.utils.PermissionUtils;

class ImeiReader implements DeviceInfoProvider.Reader<String> {
  final DeviceInfoProvider owner;

  ImeiReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @SuppressLint("MissingPermission")
  @Override
  public String read() {
    ConfigService cfg = ModuleRouter.getInstance().getService(ConfigService.class);
    if (cfg != null) {
      // This remote switch blocks IMEI reporting entirely, returning before the controller or the
      // telephony service is consulted.
      if (cfg.getBoolean("disable_report_privacy")) {
        return "";
      }
    }
    String imei = null;
    // When the host forbids phone-state access, the host's own IMEI is used; otherwise the system
    // is queried only below Android Q and with READ_PHONE_STATE granted.
    if (owner.customController != null && !owner.customController.isCanUsePhoneState()) {
      imei = owner.customController.getDevImei();
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        && PermissionUtils.hasPermission(owner.context, Manifest.permission.READ_PHONE_STATE)) {
      TelephonyManager tm = (TelephonyManager) owner.context.getSystemService(Context.TELEPHONY_SERVICE);
      imei = tm.getDeviceId();
    }

    // A null or empty IMEI yields an empty string rather than a hash of nothing.
    if (!TextUtils.isEmpty(imei)) {
      return Md5Utils.md5(imei);
    }
    return "";
  }
}
