package com.tencent.klevin.core.report;

import java.util.Map;

/** 网页模板的填充：把 {KEY} 形式的占位换成广告的数据。 */
public final class TemplateFiller {
    private TemplateFiller() {
    }

    public static String fill(String html, Map<String, String> values) {
        String filled = html == null ? "" : html;
        for (Map.Entry<String, String> value : values.entrySet()) {
            filled = filled.replace(value.getKey(), value.getValue() == null ? "" : value.getValue());
        }
        return filled;
    }
}
