/*
 * Runs each registered task once in the background on TaskExecutor and ignores later registrations
 * of an equal task.
 */
package com.tencent.klevin.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** 初始化后的任务：每个任务在后台执行一次，重复登记的不再执行。 */
public final class TaskRegistry {
    private static final TaskRegistry INSTANCE = new TaskRegistry();

    /**
     * Equality follows the Runnable's equals, so a new lambda instance each time counts as a new
     * task. The set is never cleared.
     */
    private final Set<Runnable> registered = Collections.synchronizedSet(new HashSet<Runnable>());

    private TaskRegistry() {
    }

    public static TaskRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Runnable task) {
        // add returns false for a task already present, so it is not run twice.
        if (registered.add(task)) {
            TaskExecutor.getInstance().execute(task);
        }
    }
}
