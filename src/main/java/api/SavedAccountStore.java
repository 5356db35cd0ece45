/*
 * Keeps saved logins as one JSON array string under a single preferences key, with the newest
 * first. read parses the whole array into a fresh list on every call. save rewrites the whole
 * array. getLastAccount takes element 0, so the order of the list is the only record of recency.
 */
package api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** 本地保存的登录账号（账号名与密码），最近登录的排在最前。 */
public class SavedAccountStore {
    private static final String PREFS = "bycw_sdk_accounts";
    private static final String KEY = "entries";

    private final Context context;

    public SavedAccountStore(Context context) {
        // Keeps the application context, so an Activity passed in is not held by this store.
        this.context = context.getApplicationContext();
    }

    public Collection<SavedEntry> entries() {
        return read(context);
    }

    /** 记下一次成功的登录；同名账号只保留最新的一条。 */
    public void save(String username, String password) {
        List<SavedEntry> entries = read(context);
        // Walks backwards so that removing index i does not shift entries still to be checked.
        // Every match is removed, not just the first.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).username.equals(username)) {
                entries.remove(i);
            }
        }
        // Inserting at index 0 keeps the newest login first; for example, saving b into [a, b, c]
        // gives [b, a, c].
        entries.add(0, new SavedEntry(username, password));
        JSONArray array = new JSONArray();
        try {
            for (SavedEntry entry : entries) {
                array.put(new JSONObject().put("username", entry.username).put("password", entry.password));
            }
        } catch (JSONException e) {
            // The JSON error becomes an unchecked exception, so callers of save have nothing to
            // catch.
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putString(KEY, array.toString()).apply();
    }

    /** 最近登录的账号；没有时返回 null。 */
    public static Object getLastAccount(Context context) {
        List<SavedEntry> entries = read(context);
        return entries.isEmpty() ? null : entries.get(0);
    }

    private static List<SavedEntry> read(Context context) {
        List<SavedEntry> entries = new ArrayList<SavedEntry>();
        try {
            // A missing key reads as an empty array, which gives an empty list.
            JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // optString yields an empty string for a missing field instead of failing.
                entries.add(new SavedEntry(o.optString("username"), o.optString("password")));
            }
        } catch (JSONException e) {
            // 数据损坏时视为没有保存的账号。
        }
        // If parsing fails partway, the entries read before the failure are still returned.
        return entries;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
