/*
 * Writes the auto-login switch to private shared preferences; apply() stores it in the background
 * without blocking the caller.
 */
package api;

import android.content.Context;

/** 自动登录开关（偏好 bycw_sdk_preferences 的 auto_login，默认开启）。 */
public final class AutoLoginStore {
    private AutoLoginStore() {
    }

    public static void save(Context context, boolean enabled) {
        context.getSharedPreferences("bycw_sdk_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_login", enabled).apply();
    }
}
