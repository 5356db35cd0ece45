package com.tencent.klevin.ads.bean;

import java.util.ArrayList;
import java.util.List;

/** 一条广告的数据。 */
public class AdInfo {
    private final List<String> trackUrls = new ArrayList<>();

    /** 第三方监测地址（含事件宏）。 */
    public List<String> getTrackUrls() {
        return trackUrls;
    }
}
