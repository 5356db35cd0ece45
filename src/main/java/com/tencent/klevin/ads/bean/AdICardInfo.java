/*
 * Reads each card field from the wrapped JSON on every call. A missing key gives an empty string
 * through optString, never null.
 */
package com.tencent.klevin.ads.bean;

import org.json.JSONObject;

/** 广告卡片：标题、描述、按钮文字与图标。 */
public class AdICardInfo {
    private final JSONObject json;

    AdICardInfo(JSONObject json) {
        this.json = json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDesc() {
        return json.optString("desc");
    }

    public String getBtnLabel() {
        return json.optString("btn_label");
    }

    public String getIconUrl() {
        return json.optString("icon_url");
    }
}
