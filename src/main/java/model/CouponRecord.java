/*
 * Mutable holder of one welfare record's display text, with every field defaulting to an empty
 * string.
 */
package model;

/** 福利记录：礼包（含兑换码）、代金券或代金券的使用明细。 */
public class CouponRecord {
    public String id = "";
    public String title = "";
    public String detail = "";
    public String code = "";
}
