/*
 * Keeps the whole active configuration as one JSONObject that is swapped by reference, so a reader
 * sees either the old object or the new one, never a mix. Template getters prefer the template's
 * own entry. A missing or unconvertible key yields 0, false or an empty string.
 */
package com.tencent.klevin.config.remote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前生效的配置。配置文本是一个 JSON 对象：顶层是全局项（如 file_log_level、disable_report_privacy），
 * "templates" 下按模板 ID 给出各模板的项。
 */
public final class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    private volatile JSONObject config = new JSONObject();

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    /** 解析并换上新配置；不是 JSON 对象时保留原配置并返回 false。 */
    public boolean applyConfig(String text) {
        try {
            config = new JSONObject(text);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public int getInt(String key) {
        return config.optInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return config.optBoolean(key, false);
    }

    public int getInt(String key, long template) {
        return forTemplate(key, template).optInt(key, 0);
    }

    public String getString(String key, long template) {
        return forTemplate(key, template).optString(key, "");
    }

    /** 模板下有这一项时是模板的项，否则是顶层。 */
    private JSONObject forTemplate(String key, long template) {
        // The volatile field is read once, so the whole lookup uses one snapshot even if
        // applyConfig swaps the object meanwhile.
        JSONObject current = config;
        JSONObject templates = current.optJSONObject("templates");
        JSONObject own = templates == null ? null : templates.optJSONObject(String.valueOf(template));
        // Example: if key k exists under templates."7", that object is used. If the template lacks
        // k, or there is no such template, the top level answers.
        return own != null && own.has(key) ? own : current;
    }
}
