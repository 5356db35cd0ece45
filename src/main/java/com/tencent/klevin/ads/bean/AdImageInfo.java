/*
 * Reads image fields straight from the wrapped JSON on every call.
 */
package com.tencent.klevin.ads.bean;

import org.json.JSONObject;

/** 图片素材的信息。 */
public class AdImageInfo {
    private final JSONObject json;

    AdImageInfo(JSONObject json) {
        this.json = json;
    }

    public String getUrl() {
        return json.optString("url");
    }

    /** 宽高相等（都大于 0）。 */
    public boolean isSquare() {
        // A missing width reads as 0, so an image without a size is never square, even when both
        // sides are missing.
        int width = json.optInt("width");
        return width > 0 && width == json.optInt("height");
    }
}
