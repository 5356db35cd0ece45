package com.tencent.klevin.core.report;

import com.tencent.klevin.ads.bean.AdInfo;

import java.util.Map;

/** 网页模板的填充：把 {KEY} 形式的占位换成广告的数据。 */
public final class TemplateFiller {
    private TemplateFiller() {
    }

    /** 填充用的广告数据（随模板渲染失败的统计报出）。 */
    public static String build(AdInfo adInfo) {
        return adInfo.toAdData();
    }

    public static String fill(String html, Map<String, String> values) {
        String filled = html == null ? "" : html;
        for (Map.Entry<String, String> value : values.entrySet()) {
            filled = filled.replace(value.getKey(), value.getValue() == null ? "" : value.getValue());
        }
        return filled;
    }
}
