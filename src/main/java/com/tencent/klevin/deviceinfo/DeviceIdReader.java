/*
 * Picks the device id: the provider's hashed IMEI when it is non-empty, otherwise the stored OAID
 * MD5 value.
 */
package com.tencent.klevin.deviceinfo;

import android.text.TextUtils;

class DeviceIdReader implements DeviceInfoProvider.Reader<String> {
  final DeviceInfoProvider owner;

  DeviceIdReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public String read() {
    String imei = owner.getImei();
    return TextUtils.isEmpty(imei) ? owner.getOaidMd5() : imei;
  }
}
