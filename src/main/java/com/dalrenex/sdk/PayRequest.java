/*
 * Carries the parameters of one payment: a mutable Builder collects values through chained
 * setters, and build() passes it to the constructor, which copies each field into a final one. The
 * coupon list is the only value reshaped on the way, and getDiscount is the only getter that
 * substitutes a default.
 */
package com.dalrenex.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 支付请求参数。 */
public final class PayRequest {
    /**
     * Setters only store a value and return this for chaining; the fields are public too, so they
     * can be assigned directly, and one builder can be reused to build several requests.
     */
    public static final class Builder {
        public String orderToken;
        public String productName;
        public long amountFen;
        public String charId;
        public String channelWay;
        public PaymentChannel channel;
        public List coupons;
        /**
         * Starts at 10, the no-discount value, so requests that never call discount() keep it.
         */
        public double discount = 10.0;
        public long buyCoinFen;
        public long giveCoinFen;
        public String gameOrderNo;

        @Deprecated
        public Builder orderToken(String orderToken) {
            this.orderToken = orderToken;
            return this;
        }

        public Builder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder amountFen(long amountFen) {
            this.amountFen = amountFen;
            return this;
        }

        public Builder charId(String charId) {
            this.charId = charId;
            return this;
        }

        public Builder channelWay(String channelWay) {
            this.channelWay = channelWay;
            return this;
        }

        public Builder channel(PaymentChannel channel) {
            this.channel = channel;
            return this;
        }

        /** 代金券抵扣明细；其中的 null 元素会被忽略。 */
        public Builder coupons(List<CouponUse> coupons) {
            this.coupons = coupons;
            return this;
        }

        /** 充值折扣；默认 10（不打折）。 */
        public Builder discount(double discount) {
            this.discount = discount;
            return this;
        }

        public Builder buyCoinFen(long buyCoinFen) {
            this.buyCoinFen = buyCoinFen;
            return this;
        }

        /** 赠送虚拟币（分）。 */
        public Builder giveCoinFen(long giveCoinFen) {
            this.giveCoinFen = giveCoinFen;
            return this;
        }

        /** 游戏订单号。 */
        public Builder gameOrderNo(String gameOrderNo) {
            this.gameOrderNo = gameOrderNo;
            return this;
        }

        public PayRequest build() { return new PayRequest(this); }
    }

    public final String orderToken;
    public final String productName;
    public final long amountFen;
    public final String charId;
    public final String channelWay;
    public final PaymentChannel channel;
    public final List coupons;
    public final double discount;
    public final long buyCoinFen;
    public final long giveCoinFen;
    public final String gameOrderNo;

    public PayRequest(Builder b) {
        orderToken = b.orderToken; productName = b.productName; amountFen = b.amountFen;
        charId = b.charId; channelWay = b.channelWay; channel = b.channel;
        List coupons = b.coupons;
        // Null or empty input maps to the shared immutable empty list, so getCoupons never returns
        // null.
        if (coupons == null || coupons.isEmpty()) {
            coupons = Collections.EMPTY_LIST;
        } else {
            // Copies into a fresh list, so later changes to the caller's list or builder do not
            // reach this request; each element is cast to CouponUse while iterating and nulls are
            // skipped, e.g. [a, null, b] becomes [a, b].
            ArrayList copy = new ArrayList();
            for (CouponUse item : (List<CouponUse>) coupons) {
                if (item != null) {
                    copy.add(item);
                }
            }
            // Wrapping makes the stored list read-only; add or remove through getCoupons throws
            // UnsupportedOperationException.
            coupons = Collections.unmodifiableList(copy);
        }
        this.coupons = coupons;
        // The raw discount is kept here, including zero or negative values; getDiscount applies
        // the fallback.
        discount = b.discount; buyCoinFen = b.buyCoinFen; giveCoinFen = b.giveCoinFen;
        gameOrderNo = b.gameOrderNo;
    }

    @Deprecated
    public String getOrderToken() { return orderToken; }
    public String getProductName() { return productName; }
    public long getAmountFen() { return amountFen; }
    public String getCharId() { return charId; }
    public String getChannelWay() { return channelWay; }
    public PaymentChannel getChannel() { return channel; }
    public List<CouponUse> getCoupons() { return coupons; }
    /** 未设置（&le;0）时使用 10。 */
    public double getDiscount() { return discount > 0 ? discount : 10.0; }
    public long getBuyCoinFen() { return buyCoinFen; }
    public long getGiveCoinFen() { return giveCoinFen; }
    public String getGameOrderNo() { return gameOrderNo; }
}
