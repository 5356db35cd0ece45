/*
 * Reads the Android release string from Build.VERSION.RELEASE; DeviceInfoProvider caches it under
 * OsVersion.
 */
package com.tencent.klevin.deviceinfo;

import android.os.Build;

class OsVersionReader implements DeviceInfoProvider.Reader<String> {
  final DeviceInfoProvider owner;

  OsVersionReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public String read() {
    return Build.VERSION.RELEASE;
  }
}
