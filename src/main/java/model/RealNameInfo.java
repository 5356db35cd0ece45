/*
 * Mutable holder of real-name state. verified defaults to false and the text fields default to
 * empty.
 */
package model;

/** 实名状态。 */
public class RealNameInfo {
    public boolean verified;
    public String realName = "";
    public String idCard = "";
}
