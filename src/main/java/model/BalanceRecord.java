/*
 * Mutable row for the records list, with all text fields defaulting to empty strings.
 */
package model;

/** 充值或币流水记录；amount 以 "+" 开头为收入。 */
public class BalanceRecord {
    public String title = "";
    public String time = "";
    public String amount = "";
}
