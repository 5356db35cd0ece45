package com.tencent.klevin.utils;

import com.tencent.klevin.ads.bean.AdInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 下载任务携带的广告数据（JSON，监测地址在 track_urls 数组里）。 */
public final class AdInfoUtils {
    private AdInfoUtils() {
    }

    /** 解析不了时为 null。 */
    public static AdInfo parseAdInfo(String adData) {
        if (StringUtils.isEmpty(adData)) {
            return null;
        }
        try {
            AdInfo info = new AdInfo();
            JSONArray urls = new JSONObject(adData).optJSONArray("track_urls");
            for (int i = 0; urls != null && i < urls.length(); i++) {
                info.getTrackUrls().add(urls.getString(i));
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /** 监测地址；没有时为空表。 */
    public static List<String> parseTrackUrls(String adData) {
        AdInfo info = parseAdInfo(adData);
        return info == null ? new ArrayList<String>() : info.getTrackUrls();
    }
}
