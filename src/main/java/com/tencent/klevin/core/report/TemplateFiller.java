/*
 * Turns a fetched HTML template into ad-specific markup. cardValues maps literal placeholder
 * strings to card fields, and fill substitutes each pair into the HTML in turn.
 */
package com.tencent.klevin.core.report;

import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;

import java.util.HashMap;
import java.util.Map;

/** 网页模板的填充：把 {KEY} 形式的占位换成广告的数据。 */
public final class TemplateFiller {
    private TemplateFiller() {
    }

    /** 填充用的广告数据（随模板渲染失败的统计报出）。 */
    public static String build(AdInfo adInfo) {
        return adInfo.toAdData();
    }

    /** 卡片的占位：图标、标题、描述与按钮文字；imageUrl 不为 null 时还有 {IMAGE_URL}。 */
    public static Map<String, String> cardValues(AdICardInfo card, String iconUrl, String imageUrl) {
        // Holds at most five entries; {IMAGE_URL} is added only when an image URL is given, so
        // without one that placeholder stays in the HTML.
        Map<String, String> values = new HashMap<>(8);
        if (imageUrl != null) {
            values.put("{IMAGE_URL}", imageUrl);
        }
        values.put("{APP_ICON_URL}", iconUrl);
        values.put("{TITLE}", card.getTitle());
        values.put("{DESCRIPTION}", card.getDesc());
        values.put("{BTN_LABEL}", card.getBtnLabel());
        return values;
    }

    /**
     * A null html becomes an empty string, and a null value erases its placeholder. Replacement is
     * literal, not a regex, and follows the map's iteration order. Every occurrence of each key is
     * replaced: "{TITLE} - {TITLE}" with the title "A" becomes "A - A".
     */
    public static String fill(String html, Map<String, String> values) {
        String filled = html == null ? "" : html;
        for (Map.Entry<String, String> value : values.entrySet()) {
            filled = filled.replace(value.getKey(), value.getValue() == null ? "" : value.getValue());
        }
        return filled;
    }
}
