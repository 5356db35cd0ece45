/*
 * Reads the device brand from Build.BRAND; DeviceInfoProvider caches it under DeviceBrand.
 */
package com.tencent.klevin.deviceinfo;

import android.os.Build;

class BrandReader implements DeviceInfoProvider.Reader<String> {
  final DeviceInfoProvider owner;

  BrandReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public String read() {
    return Build.BRAND;
  }
}
