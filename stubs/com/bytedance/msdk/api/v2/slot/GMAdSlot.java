/*
 * Stand-in for the mediation host's ad slot: the ad unit (slot id) that the host asks an
 * adapter to fill.
 */
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlot {

    private final String adUnitId;

    public GMAdSlot(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
