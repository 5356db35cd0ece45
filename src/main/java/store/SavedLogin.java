/*
 * Immutable pair of the saved username and phone number. Null becomes empty, so hasSaved and
 * isValid never see null.
 */
package store;

/** 上次登录留下的账号名与手机号，用于预填和选择首个登录页。 */
public class SavedLogin {
    public final String username;
    public final String number;

    public SavedLogin(String username, String number) {
        this.username = username == null ? "" : username;
        this.number = number == null ? "" : number;
    }

    public boolean hasSaved() {
        return username.length() > 0;
    }

    /** 手机号为 1 开头的 11 位数字。 */
    public boolean isValid() {
        // The whole string must match; a 10-digit number or one starting with 2 fails.
        return number.matches("1\\d{10}");
    }
}
