/*
 * Immutable snapshot of login options, set once through the constructor. A null logo URL or
 * box-app name becomes an empty string, and startPage is stored exactly as given.
 */
package model;

/** 后台下发的登录配置。 */
public class SdkSettings {
    /** 手机号验证码登录。 */
    public final boolean phoneLogin;
    /** 账号密码登录。 */
    public final boolean userLogin;
    /** 盒子 App 授权登录。 */
    public final boolean boxLogin;
    /** 账号注册。 */
    public final boolean register;
    /** 快速登录页。 */
    public final boolean fastLogin;
    /** 登录时需要实名。 */
    public final boolean realNameRequired;
    /**
     * Both this field and boxAppName are empty rather than null after construction, so checking
     * their length is enough.
     */
    public final String logoUrl;
    public final String boxAppName;
    /** 首选登录页（状态号）；0 = 由客户端决定。 */
    public final int startPage;

    public SdkSettings(boolean phoneLogin, boolean userLogin, boolean boxLogin, boolean register,
                       boolean fastLogin, boolean realNameRequired, String logoUrl, String boxAppName,
                       int startPage) {
        this.phoneLogin = phoneLogin;
        this.userLogin = userLogin;
        this.boxLogin = boxLogin;
        this.register = register;
        this.fastLogin = fastLogin;
        this.realNameRequired = realNameRequired;
        this.logoUrl = logoUrl == null ? "" : logoUrl;
        this.boxAppName = boxAppName == null ? "" : boxAppName;
        this.startPage = startPage;
    }
}
