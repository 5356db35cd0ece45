/*
 * Calls retryPlayFromLocal on the reward activity it holds. Any Throwable is reported instead of
 * escaping into the loop of the thread that runs it.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;

/** 视频下载完成后改用本地文件播放（在主线程）。 */
class LocalPlaybackRunnable implements Runnable {
    final RewardAdActivity activity;

    LocalPlaybackRunnable(RewardAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.retryPlayFromLocal();
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
