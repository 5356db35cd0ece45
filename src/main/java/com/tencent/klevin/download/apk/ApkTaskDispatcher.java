/*
 * A process-wide fan-out of APK task changes. Listeners register once, and each non-null change is
 * posted to the main thread and delivered to every registered listener in order.
 */
package com.tencent.klevin.download.apk;

import com.tencent.klevin.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 把 APK 任务的变化转给所有监听者（在主线程）。 */
public final class ApkTaskDispatcher {
    private static final ApkTaskDispatcher INSTANCE = new ApkTaskDispatcher();

    /**
     * Copy-on-write, so iterating on the main thread is not disturbed by listeners added or
     * removed meanwhile, including from inside a callback.
     */
    private final List<ApkTaskListener> listeners = new CopyOnWriteArrayList<>();

    private ApkTaskDispatcher() {
    }

    public static ApkTaskDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(ApkTaskListener listener) {
        // Null and duplicate listeners are ignored, so each listener hears a given change only
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ApkTaskListener listener) {
        listeners.remove(listener);
    }

    public void notifyTaskChanged(final ApkTask task) {
        if (task == null) {
            return;
        }
        // Every listener receives the same task object after the hop to the main thread, so it
        // sees the task's fields as they are at dispatch time.
        ThreadUtils.runOnMainThread(() -> {
            for (ApkTaskListener listener : listeners) {
                listener.onStatusChanged(task);
            }
        });
    }
}
