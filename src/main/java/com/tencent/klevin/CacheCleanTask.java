/*
 * Clears the ad cache through AdCacheManager when run. ConfigUpdateReceiver posts it after every
 * config update, and any failure is handed to KlevinManager.reportException.
 */
package com.tencent.klevin;

import com.tencent.klevin.ads.cache.AdCacheManager;

class CacheCleanTask implements Runnable {

    final ConfigUpdateReceiver receiver;

    CacheCleanTask(ConfigUpdateReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        try {
            AdCacheManager.getInstance().clean();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
