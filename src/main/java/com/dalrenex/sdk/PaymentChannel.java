/*
 * Describes one payment channel by key, type, way, display name and coin URL, and classifies it by
 * keywords found as substrings of the key, type and way. match and matchWay pick a channel from a
 * list, first by exact field equality, then by the payment family inferred from the wanted way.
 */
package com.dalrenex.sdk;

import java.util.List;
import java.util.Locale;

/** 支付渠道。 */
public final class PaymentChannel {
    public final String payKey;
    public final String payType;
    public final String payWay;
    public final String payName;
    public final String coinUrl;

    public PaymentChannel(String payKey, String payType, String payWay) {
        this(payKey, payType, payWay, "");
    }

    public PaymentChannel(String payKey, String payType, String payWay, String payName) {
        this(payKey, payType, payWay, payName, "");
    }

    /**
     * Null fields become empty, which lets the matchers call equals and concatenate without null
     * checks; only coinUrl is trimmed.
     */
    public PaymentChannel(String payKey, String payType, String payWay, String payName, String coinUrl) {
        this.payKey = payKey == null ? "" : payKey;
        this.payType = payType == null ? "" : payType;
        this.payWay = payWay == null ? "" : payWay;
        this.payName = payName == null ? "" : payName;
        this.coinUrl = coinUrl == null ? "" : coinUrl.trim();
    }

    public boolean isAlipay() {
        // Lowercasing with Locale.US keeps the keyword test independent of the device locale; the
        // test is by substring, so a way of "h5_zfb" counts as Alipay.
        String s = (payKey + " " + payType + " " + payWay).toLowerCase(Locale.US);
        return s.contains("alipay") || s.contains("zfb") || s.contains("zhifubao");
    }

    public boolean isWeixin() {
        String s = (payKey + " " + payType + " " + payWay).toLowerCase(Locale.US);
        return s.contains("weixin") || s.contains("wx") || s.contains("wechat");
    }

    public boolean isUnionpay() {
        String s = (payKey + " " + payType + " " + payWay).toLowerCase(Locale.US);
        return s.contains("union") || s.contains("quickpass") || s.contains("upay");
    }

    /**
     * Needs a whole field equal to "sm", ignoring case; a substring is not enough.
     */
    public boolean isSm() {
        return "sm".equalsIgnoreCase(payKey) || "sm".equalsIgnoreCase(payType)
                || "sm".equalsIgnoreCase(payWay);
    }

    /** 优先返回 payName，其次 payWay，最后 payKey。 */
    public String label() {
        if (payName != null && payName.length() > 0) return payName;
        if (payWay != null && payWay.length() != 0) return payWay;
        return payKey;
    }

    /** 在列表中按 payKey/payType/payWay 精确匹配；未命中则按 payWay 关键字匹配。 */
    public static PaymentChannel match(List<PaymentChannel> all, PaymentChannel selected) {
        if (all == null || selected == null) return null;
        for (PaymentChannel c : all) {
            if (c.payKey.equals(selected.payKey) && c.payType.equals(selected.payType)
                    && c.payWay.equals(selected.payWay)) {
                return c;
            }
        }
        // A selected channel with an empty payWay therefore yields null here.
        return matchWay(all, selected.payWay);
    }

    public static PaymentChannel matchWay(List<PaymentChannel> all, String wanted) {
        if (all == null || wanted == null || wanted.length() == 0) return null;
        // The family is chosen from wanted in the order of the weixin, then alipay, then union
        // keyword groups, and the first channel in list order of that family wins; e.g. "WX_APP"
        // contains "wx" and returns the first channel whose isWeixin is true. Input matching no
        // group returns null.
        String w = wanted.toLowerCase(Locale.US);
        for (PaymentChannel c : all) {
            if (w.contains("weixin") || w.contains("wx") || w.contains("wechat")) {
                if (c.isWeixin()) {
                    return c;
                }
            } else if (w.contains("alipay") || w.contains("zfb") || w.contains("zhifubao")) {
                if (c.isAlipay()) {
                    return c;
                }
            } else if ((w.contains("union") || w.contains("quickpass") || w.contains("upay"))
                    && c.isUnionpay()) {
                return c;
            }
        }
        return null;
    }
}
