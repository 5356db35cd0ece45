/*
 * Chooses the first login page in a fixed priority order. Box login wins when enabled and the box
 * app is installed. Next come phone login with a valid saved number, then username login with a
 * saved name, then a non-zero startPage. Finally phone login or username login is used if enabled.
 * For example, with only a saved username and both enabled, the result is 3.
 */
package ui;

import model.SdkSettings;
import store.SavedLogin;

/** 选出登录的首个页面：2 快速/盒子登录，3 账号密码，4 手机验证码；0 表示没有可选的页面。 */
public final class LoginTypeResolver {
    private LoginTypeResolver() {
    }

    public static int resolve(SdkSettings settings, SavedLogin last, boolean boxAppInstalled) {
        if (settings.boxLogin && boxAppInstalled) {
            return 2;
        }
        if (settings.phoneLogin && last != null && last.isValid()) {
            return 4;
        }
        if (settings.userLogin && last != null && last.hasSaved()) {
            return 3;
        }
        // A non-zero startPage is returned as it is, without checking that its login type is
        // enabled.
        if (settings.startPage != 0) {
            return settings.startPage;
        }
        if (settings.phoneLogin) {
            return 4;
        }
        return settings.userLogin ? 3 : 0;
    }
}
