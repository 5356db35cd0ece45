/*
 * Mutable holder of the login identity strings, each defaulting to an empty string.
 */
package model;

/** 登录后进入游戏所用的身份。 */
public class LoginResultInfo {
    public String userId = "";
    public String token = "";
    /** 平台账号名与绑定的手机号，用于下次登录时预填。 */
    public String username = "";
    public String phone = "";
}
