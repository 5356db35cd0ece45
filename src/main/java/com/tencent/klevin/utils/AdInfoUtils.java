/*
 * Turns the ad JSON stored with a download task back into an AdInfo and its tracking URLs, mapping
 * empty or malformed input to null or an empty list.
 */
package com.tencent.klevin.utils;

import com.tencent.klevin.ads.bean.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 下载任务携带的广告数据：广告对象的 JSON（见 AdInfo.toAdData），下载的监测地址在其中。 */
public final class AdInfoUtils {
    private AdInfoUtils() {
    }

    /** 解析不了时为 null。 */
    public static AdInfo parseAdInfo(String adData) {
        if (StringUtils.isEmpty(adData)) {
            return null;
        }
        try {
            return new AdInfo(new JSONObject(adData), null);
        } catch (JSONException e) {
            // Malformed JSON is treated like missing data rather than thrown.
            return null;
        }
    }

    /** 监测地址；没有时为空表。 */
    public static List<String> parseTrackUrls(String adData) {
        AdInfo info = parseAdInfo(adData);
        return info == null ? new ArrayList<String>() : info.getTrackUrls();
    }
}
