/*
 * Helpers for choosing coupons and spreading an amount over them. Yuan amounts are rounded to
 * whole fen (×100) before any comparison or subtraction, which keeps sums free of floating-point
 * drift.
 */
package coupon;

import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.CouponUse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 代金券的选取与抵扣分配（金额为元，分配结果为分）。 */
public final class CouponSelector {
    private CouponSelector() {
    }

    /** all 中被选中的代金券（按 recordId），保持 all 的顺序。 */
    public static List<CouponInfo> select(List all, List selected) {
        List<CouponInfo> result = new ArrayList<CouponInfo>();
        if (all == null || selected == null) {
            return result;
        }
        Set<String> ids = new HashSet<String>();
        for (Object item : selected) {
            ids.add(((CouponInfo) item).recordId);
        }
        for (Object item : all) {
            CouponInfo coupon = (CouponInfo) item;
            if (ids.contains(coupon.recordId)) {
                result.add(coupon);
            }
        }
        return result;
    }

    /** 依次用每张券的余额抵扣，直到覆盖 amount；用不上的券不出现在结果里。 */
    public static ArrayList<CouponUse> fitToAmount(List<CouponInfo> coupons, double amount) {
        ArrayList<CouponUse> uses = new ArrayList<CouponUse>();
        long remaining = Math.round(amount * 100);
        for (CouponInfo coupon : coupons) {
            if (remaining <= 0) {
                break;
            }
            // Each coupon gives at most its rounded balance and never more than what remains. For
            // example, an amount of 25.00 over balances of 10.00, 20.00 and 5.00 uses 1000 fen and
            // then 1500 fen, and stops before the third coupon.
            long fen = Math.min(Math.round(coupon.residueMoney * 100), remaining);
            if (fen > 0) {
                uses.add(new CouponUse(coupon.recordId, fen));
                remaining -= fen;
            }
        }
        return uses;
    }

    /** 这些券的余额合计是否已覆盖 amount。 */
    public static boolean coversAmount(List<CouponInfo> coupons, double amount) {
        long total = 0;
        for (CouponInfo coupon : coupons) {
            total += Math.round(coupon.residueMoney * 100);
        }
        return total >= Math.round(amount * 100);
    }
}
