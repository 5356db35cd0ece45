/*
 * Plain value holder that the wallet load fills for the payment pages.
 */
package model;

/** 当前小号在本游戏的余额（元）与折扣（0–10，其他值表示无折扣）。 */
public class Wallet {
    public double discount;
    /** 平台币。 */
    public double coins;
    /** 绑定币。 */
    public double boundCoins;
}
