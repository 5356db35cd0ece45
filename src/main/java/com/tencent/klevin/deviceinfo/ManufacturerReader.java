/*
 * Reads the device manufacturer from Build.MANUFACTURER; DeviceInfoProvider caches it under
 * Manufacturer.
 */
package com.tencent.klevin.deviceinfo;

import android.os.Build;

class ManufacturerReader implements DeviceInfoProvider.Reader<String> {
  final DeviceInfoProvider owner;

  ManufacturerReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public String read() {
    return Build.MANUFACTURER;
  }
}
