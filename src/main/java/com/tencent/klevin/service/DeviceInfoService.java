/*
 * Contract for reading device details such as IDs, OS, model, location and user agent; init
 * supplies the context and privacy controller, which setCustomController can replace later.
 */
package com.tencent.klevin.service;

import android.content.Context;
import android.location.Location;

import com.tencent.klevin.KlevinCustomController;

/** 设备信息；各项按接入方的隐私控制与云端配置读取。 */
public interface DeviceInfoService {
    void init(Context context, KlevinCustomController controller);

    void setCustomController(KlevinCustomController controller);

    String getOsType();

    String getDeviceId();

    String getOsVersion();

    String getBrand();

    String getOaidMd5();

    String getModel();

    Location getLocation();

    String getUserAgent();

    String getImei();
}
