/*
 * Immutable outcome of a payment: order ID, status, message, an optional payment URL and two
 * display flags. The shorter constructors delegate in a chain to the six-argument one, filling an
 * empty URL and 0 for each missing flag.
 */
package com.dalrenex.sdk;

/** 支付结果。 */
public final class PayResult {
    public enum Status { SUCCESS, PROCESSING, CANCELLED, FAILED }

    public final String orderId;
    public final Status status;
    public final String message;
    public final String paymentUrl;
    public final int isPc;
    public final int isPic;

    public PayResult(String orderId, Status status, String message) {
        this(orderId, status, message, "", 0);
    }

    public PayResult(String orderId, Status status, String message, String paymentUrl) {
        this(orderId, status, message, paymentUrl, 0);
    }

    public PayResult(String orderId, Status status, String message,
                     String paymentUrl, int isPc) {
        this(orderId, status, message, paymentUrl, isPc, 0);
    }

    public PayResult(String orderId, Status status, String message,
                     String paymentUrl, int isPc, int isPic) {
        this.orderId = orderId;
        this.status = status;
        this.message = message;
        // A null URL becomes empty, so callers can test its length instead of checking for null.
        this.paymentUrl = paymentUrl == null ? "" : paymentUrl;
        // Flags are normalized to 0 or 1: any value other than 1, such as 2 or -1, is stored as 0.
        this.isPc = isPc == 1 ? 1 : 0;
        this.isPic = isPic == 1 ? 1 : 0;
    }

    public String getOrderId() { return orderId; }
    public Status getStatus() { return status; }
    public String getMessage() { return message; }
    public String getPaymentUrl() { return paymentUrl; }
    public int getIsPc() { return isPc; }
    public int getIsPic() { return isPic; }

    /** 是否需要按 PC 方式展示支付链接。 */
    public boolean needsPcDisplay() { return isPc == 1; }
    /** 是否需要按图片方式展示支付链接。 */
    public boolean needsPicDisplay() { return isPic == 1; }
}
