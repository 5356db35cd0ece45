/*
 * Pairs a coupon record ID with a deduction in fen for a payment. Static helpers parse a record ID
 * as a long and check a whole list before submitting.
 */
package com.dalrenex.sdk;

import java.util.HashSet;
import java.util.List;

/** 提交支付时使用的优惠券抵扣明细。 */
public final class CouponUse {

    public final String recordId;
    public final long moneyFen;

    public CouponUse(String recordId, long moneyFen) {
        this.recordId = recordId == null ? "" : recordId;
        this.moneyFen = moneyFen;
    }

    /**
     * Trims before parsing, so " 42 " gives 42; null, blank, non-numeric or out-of-long-range
     * input yields null, e.g. "4a" gives null.
     */
    public static Long parseCouponUserId(String recordId) {
        if (recordId == null) {
            return null;
        }
        String trimmed = recordId.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        try {
            return Long.parseLong(trimmed);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Returns null when the list passes and otherwise the message of the first broken rule; IDs
     * are compared after trimming, so "7" and " 7" count as duplicates.
     */
    public static String validate(List<CouponUse> coupons) {
        if (coupons == null || coupons.isEmpty()) {
            return null;
        }
        HashSet<String> seen = new HashSet<String>();
        for (CouponUse coupon : coupons) {
            if (coupon == null) {
                return "代金券参数无效";
            }
            String recordId = coupon.recordId == null ? "" : coupon.recordId.trim();
            if (recordId.length() == 0 || coupon.moneyFen <= 0) {
                return "代金券抵扣金额与记录 ID 必须成对填写";
            }
            if (!seen.add(recordId)) {
                return "代金券记录 ID 重复";
            }
        }
        return null;
    }
}
