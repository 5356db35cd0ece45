/*
 * Immutable yuan amounts computed for one order. They cover the discounted total, what each coin
 * type and the coupons actually take off, the amounts still to pay at each stage, and the caps
 * that each coin toggle would allow.
 */
package core;

/** 订单金额的计算结果（元）。 */
public class PaymentBreakdown {
    /** 打折后的应付总额，代金券按它抵扣。 */
    public final double total;
    /** 绑币实际抵扣。 */
    public final double balanceUse;
    /** 平台币实际抵扣。 */
    public final double boughtCoinUse;
    /**
     * Coupon deduction in yuan, which payable is derived after.
     */
    public final double couponDeduction;
    /** 代金券抵扣后的应付。 */
    public final double payable;
    /** 平台币抵扣后的应付。 */
    public final double actual;
    /** 打开开关时平台币最多可抵扣的金额。 */
    public final double boughtCoinUsable;
    /** 打开开关时绑币最多可抵扣的金额。 */
    public final double balanceUsable;

    public PaymentBreakdown(double total, double balanceUse, double boughtCoinUse, double couponDeduction,
                            double payable, double actual, double boughtCoinUsable, double balanceUsable) {
        this.total = total;
        this.balanceUse = balanceUse;
        this.boughtCoinUse = boughtCoinUse;
        this.couponDeduction = couponDeduction;
        this.payable = payable;
        this.actual = actual;
        this.boughtCoinUsable = boughtCoinUsable;
        this.balanceUsable = balanceUsable;
    }
}
