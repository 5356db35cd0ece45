/*
 * Module entry for configuration. Starting it publishes a new ConfigServiceImpl under
 * ConfigService in the router. Stopping it removes that entry, so later lookups return null.
 */
package com.tencent.klevin.config;

import com.tencent.klevin.base.router.IModuleLike;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.service.ConfigService;

/** 配置模块：注册配置服务。 */
public class ConfigurationLike implements IModuleLike {
    @Override
    public void onStart() {
        ModuleRouter.getInstance().register(ConfigService.class, new ConfigServiceImpl());
    }

    @Override
    public void onStop() {
        ModuleRouter.getInstance().unregister(ConfigService.class);
    }
}
