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
}
