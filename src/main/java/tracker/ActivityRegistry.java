/*
 * Process-wide count of live SDK screens. The synchronized methods serialize updates that may come
 * from several screens.
 */
package tracker;

/** 当前存活的 SDK 页面数。 */
public final class ActivityRegistry {
    public static final ActivityRegistry INSTANCE = new ActivityRegistry();

    private int liveScreens;

    private ActivityRegistry() {
    }

    public synchronized void onActivityCreated() {
        liveScreens++;
    }

    public synchronized void onActivityDestroyed() {
        // The count is clamped at zero, so an extra destroy cannot drive it negative.
        liveScreens = Math.max(0, liveScreens - 1);
    }
}
