/*
 * Singleton that prunes the SDK ad directory by each entry's last-modified time.
 */
package com.tencent.klevin.ads.cache;

import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.utils.FileUtils;

import java.io.File;

/** 广告素材缓存（SDK 的 ad 目录）：clean 删掉超过保存期限的素材。 */
public final class AdCacheManager {
    /** 素材的保存期限。 */
    public static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    private static final AdCacheManager INSTANCE = new AdCacheManager();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        return INSTANCE;
    }

    public void clean() {
        File[] files = SdkEnvironment.getInstance().getAdDir().listFiles();
        // Entries modified before now minus seven days are deleted. For example, a file last
        // written eight days ago is removed, while one written six days ago stays.
        long oldest = System.currentTimeMillis() - MAX_AGE_MS;
        // listFiles returns null when the directory is missing or unreadable, and the loop then
        // does nothing.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].lastModified() < oldest) {
                FileUtils.delete(files[i]);
            }
        }
    }
}
