/*
 * Implements ConfigService with ConfigManager for fetching and ConfigStore for reading. init
 * queues a local load followed by a remote request, and updateConfig requests again right away.
 * Every getter reads whatever ConfigStore holds at that moment, so a read made before loading
 * finishes sees the store's starting empty object and gets its defaults.
 */
package com.tencent.klevin.config;

import android.content.Context;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.config.remote.ConfigManager;
import com.tencent.klevin.config.remote.ConfigStore;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.utils.ThreadUtils;

/**
 * 配置服务：读取本地配置并请求云端配置。两者都在初始化结束之后进行，那时 HTTP 客户端已经建好、
 * 配置更新的接收者也已登记。
 */
class ConfigServiceImpl implements ConfigService {
    private final ConfigManager manager = new ConfigManager();

    @Override
    public void init(final Context context, final KlevinConfig config) {
        // Posting delays both steps until the handler runs them. It also keeps the local load
        // strictly ahead of the remote request.
        ThreadUtils.getHandler().post(() -> {
            manager.loadConfig(context);
            manager.requestConfig(config);
        });
    }

    @Override
    public void updateConfig(KlevinConfig config) {
        manager.requestConfig(config);
    }

    @Override
    public int getInt(String key) {
        return ConfigStore.getInstance().getInt(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return ConfigStore.getInstance().getBoolean(key);
    }

    @Override
    public int getInt(String key, long template) {
        return ConfigStore.getInstance().getInt(key, template);
    }

    @Override
    public String getString(String key, long template) {
        return ConfigStore.getInstance().getString(key, template);
    }
}
