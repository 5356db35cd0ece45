/*
 * Registers a new DeviceInfoProvider as the DeviceInfoService with ModuleRouter on start and
 * removes it on stop; the provider's cache exists only after its init is called.
 */
package com.tencent.klevin.deviceinfo;

import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.service.DeviceInfoService;

public class DeviceInfoLike implements IModuleLike {

  @Override
  public void onStart() {
    ModuleRouter.getInstance().register(DeviceInfoService.class, new DeviceInfoProvider());
  }

  @Override
  public void onStop() {
    ModuleRouter.getInstance().unregister(DeviceInfoService.class);
  }
}
