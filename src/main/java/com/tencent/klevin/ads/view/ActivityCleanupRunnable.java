/*
 * Deletes the directory named by the activity's creativeDirName under the SDK interactive
 * directory. The name is read when the task runs. Any Throwable from the delete is reported to
 * KlevinManager.
 */
package com.tencent.klevin.ads.view;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.utils.FileUtils;

import java.io.File;

/** 试玩页关闭后删掉解压出的素材目录。 */
class ActivityCleanupRunnable implements Runnable {
    final InteractiveActivity activity;

    ActivityCleanupRunnable(InteractiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            FileUtils.delete(new File(SdkEnvironment.getInstance().getInteractiveDir(), activity.creativeDirName));
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }
}
