/*
 * Answers TGPA's requests for device fields on the SDK's behalf; model, brand and manufacturer
 * come through the provider's cache, and device and CPU ABI come straight from Build.
 */
package com.tencent.klevin.deviceinfo;

import android.os.Build;

import com.tencent.tgpa.lite.PrivacyDataCallback;

class PrivacyDataProvider implements PrivacyDataCallback {
  final DeviceInfoProvider owner;

  PrivacyDataProvider(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  public boolean canReadPrivacyDataBySelf() {
    // Returning false makes TGPA ask getPrivacyData for these fields instead of reading them
    // itself.
    return false;
  }

  @Override
  public String getPrivacyData(String keyName) {
    switch (keyName) {
      case "BuildModel":
        return owner.getModel();
      case "BuildBrand":
        return owner.getBrand();
      case "BuildManufacturer":
        return owner.getManufacturer();
      case "BuildDevice":
        return Build.DEVICE;
      case "BuildCPUABI":
        return Build.CPU_ABI;
      default:
        // Unknown keys get an empty string rather than null.
        return "";
    }
  }
}
