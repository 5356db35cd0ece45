/*
 * Reacts to the config-update broadcast that SdkManager registers through LocalBroadcastHelper.
 * Each broadcast applies the configured file log level, then queues a cache clean on the
 * ThreadUtils handler, so the cleaning runs after onReceive returns rather than inside it.
 */
package com.tencent.klevin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.utils.ThreadUtils;

class ConfigUpdateReceiver extends BroadcastReceiver {

    final SdkManager sdkManager;

    ConfigUpdateReceiver(SdkManager sdkManager) {
        this.sdkManager = sdkManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConfigService config = ModuleRouter.getInstance().getService(ConfigService.class);
            if (config != null) {
                // Skipped when no ConfigService is registered; the cache clean below is still
                // queued.
                Logger2.setFileLogLevel(config.getInt("file_log_level"));
            }
            ThreadUtils.getHandler().post(new CacheCleanTask(this));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
