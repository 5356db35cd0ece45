/*
 * Reads the device location for DeviceInfoProvider, either from the host controller or from the
 * network provider's last known fix.
 */
package com.tencent.klevin.deviceinfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.tencent.klevin.utils.PermissionUtils;

class LocationReader implements DeviceInfoProvider.Reader<Location> {
  final DeviceInfoProvider owner;

  LocationReader(DeviceInfoProvider owner) {
    this.owner = owner;
  }

  @Override
  @SuppressLint("MissingPermission")
  public Location read() {
    // The custom controller supplies the location when the SDK may not read it itself.
    if (owner.customController != null && !owner.customController.isCanUseLocation()) {
      return owner.customController.getLocation();
    } else if (PermissionUtils.hasPermission(owner.context, Manifest.permission.ACCESS_COARSE_LOCATION)
        || PermissionUtils.hasPermission(owner.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
      // Only the last network fix is taken and no new update is requested, so the result may be
      // stale or null; a null is cached by the provider like any other value.
      LocationManager lm = (LocationManager) owner.context.getSystemService(Context.LOCATION_SERVICE);
      return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
    return null;
  }
}
