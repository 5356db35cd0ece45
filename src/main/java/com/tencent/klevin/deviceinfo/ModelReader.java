/*
 * Reads the device model from Build.MODEL; DeviceInfoProvider caches it under DeviceModel.
 */
package com.tencent.klevin.deviceinfo;

import android.os.Build;

class ModelReader implements DeviceInfoProvider.Reader<String> {
  final DeviceInfoProvider owner;

  ModelReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public String read() {
    return Build.MODEL;
  }
}
