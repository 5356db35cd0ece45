/*
 * WebTemplateView calls this when its timeout fires before a render, with costTime as elapsed
 * realtime minus startTime.
 */
package com.tencent.klevin.ads.widget.timeout;

/**
 * A render that did not finish in time: when it started (elapsed realtime), the delay it had and how
 * long it has run (ms), and the error to report.
 */
public interface TimeoutCallback {
    void onTimeout(long startTime, long delay, long costTime, int errorCode, String errorMsg);
}
