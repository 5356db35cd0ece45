/*
 * Keeps the last login and the last sub-account in static volatile fields, mirrored to a private
 * SharedPreferences file. load must run at startup, otherwise the fields keep their empty
 * defaults. Each save writes the file and then replaces the field.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;

/** 保存并持有上次登录信息与上次所用的小号（偏好 bycw_sdk_preferences）。 */
public final class SavedLoginHolder {
    private static final String PREFS = "bycw_sdk_preferences";

    /**
     * The whole object is replaced rather than changed, so a reader always sees a username and
     * number from the same save.
     */
    public static volatile SavedLogin current = new SavedLogin("", "");

    /** 上次进入游戏所用小号的 id；没有时为空串。 */
    public static volatile String subAccountId = "";

    private SavedLoginHolder() {
    }

    /** 启动时读取保存的信息。 */
    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        current = new SavedLogin(prefs.getString("last_username", ""), prefs.getString("last_phone", ""));
        // A missing entry reads as an empty string, which stands for "no sub-account used yet".
        subAccountId = prefs.getString("last_sub_account", "");
    }

    /** 进入游戏时记下所用的小号。 */
    public static void saveSubAccount(Context context, String id) {
        // apply writes to disk asynchronously; the in-memory field is updated right away, so
        // readers in the same process see the new id at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_sub_account", id).apply();
        subAccountId = id;
    }

    /** 登录成功后记下账号名与手机号；为空的一项保留原值。 */
    public static void save(Context context, String username, String phone) {
        SavedLogin old = current;
        // Example: current holds username a and phone p; save(ctx, "", "q") stores a and q. A null
        // argument behaves the same as an empty one.
        SavedLogin saved = new SavedLogin(isEmpty(username) ? old.username : username,
                isEmpty(phone) ? old.number : phone);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("last_username", saved.username).putString("last_phone", saved.number).apply();
        current = saved;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
