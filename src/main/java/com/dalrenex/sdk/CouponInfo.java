/*
 * Immutable coupon record whose null text fields become empty strings; residueMoney and money are
 * doubles stored as passed, with no range check and no check between the two.
 */
package com.dalrenex.sdk;

/** 单张优惠券。 */
public final class CouponInfo {

    public final String recordId;
    public final String couponName;
    public final double residueMoney;
    public final double money;
    public final String endTime;

    public CouponInfo(String recordId, String couponName, double residueMoney, double money, String endTime) {
        this.recordId = recordId == null ? "" : recordId;
        this.couponName = couponName == null ? "" : couponName;
        this.residueMoney = residueMoney;
        this.money = money;
        this.endTime = endTime == null ? "" : endTime;
    }
}
