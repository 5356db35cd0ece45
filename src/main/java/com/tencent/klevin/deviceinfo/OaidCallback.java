/*
 * Receives values reported by TGPA and passes only the OAID key's value to
 * DeviceInfoProvider.saveOaid for hashing and storage.
 */
package com.tencent.klevin.deviceinfo;

import com.tencent.tgpa.lite.Callback;

class OaidCallback implements Callback {
  final DeviceInfoProvider owner;

  OaidCallback(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public void getInfo(String key, String value) {
    if ("OAID".equals(key)) {
      owner.saveOaid(value);
    }
  }
}
