/*
 * Reads video fields from the wrapped JSON on every call. Absent numbers read as 0 and absent
 * strings as empty strings.
 */
package com.tencent.klevin.ads.bean;

import org.json.JSONObject;

/** 视频素材的信息。 */
public class AdVideoInfo {
    private final JSONObject json;

    AdVideoInfo(JSONObject json) {
        this.json = json;
    }

    /** 时长（毫秒）。 */
    public long getDuration() {
        return json.optLong("duration");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public int getWidth() {
        return json.optInt("width");
    }

    public int getHeight() {
        return json.optInt("height");
    }

    /** 封面；没有时为 null。 */
    public CoverInfo getCoverInfo() {
        JSONObject cover = json.optJSONObject("cover");
        // A new CoverInfo is built on each call over the same JSON object. Its getUrl returns an
        // empty string when url is missing, and only a missing cover object gives null.
        return cover == null ? null : new CoverInfo(cover);
    }

    /** 视频的封面图。 */
    public static class CoverInfo {
        private final JSONObject json;

        CoverInfo(JSONObject json) {
            this.json = json;
        }

        public String getUrl() {
            return json.optString("url");
        }
    }
}
