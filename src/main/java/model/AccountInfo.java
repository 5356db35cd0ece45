/*
 * Mutable holder of account profile strings, all defaulting to empty.
 */
package model;

/** 平台账号。 */
public class AccountInfo {
    public String username = "";
    public String nickname = "";
    public String avatarUrl = "";
    public String phone = "";
    public String signature = "";
}
