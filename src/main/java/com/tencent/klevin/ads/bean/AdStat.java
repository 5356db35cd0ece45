/*
 * Each ad holds one mutable WebStat. getWebStat returns the same object every time, so callers
 * record the render cost on it directly, and the value stays until it is overwritten.
 */
package com.tencent.klevin.ads.bean;

/** 一条广告在本机的统计：网页模板渲染所用的时间。 */
public class AdStat {
    private final WebStat webStat = new WebStat();

    public WebStat getWebStat() {
        return webStat;
    }

    /** 网页模板从开始渲染到页面报告渲染成功的毫秒数。 */
    public static class WebStat {
        private long costTime;

        public long getCostTime() {
            return costTime;
        }

        public void setCostTime(long costTime) {
            this.costTime = costTime;
        }
    }
}
