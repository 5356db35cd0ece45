package model;

/** 登录后进入游戏所用的身份。 */
public class LoginResultInfo {
    public String userId = "";
    public String token = "";
}
