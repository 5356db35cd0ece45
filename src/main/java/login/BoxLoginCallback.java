/*
 * Reuses LoginCallback unchanged, so box-app authorization finishes through the same login path.
 */
package login;

import core.LoginCallback;
import ui.LoginPresenter;

/** 盒子 App 授权登录：与验证码登录一样继续登录流程。 */
public class BoxLoginCallback extends LoginCallback {
    public BoxLoginCallback(LoginPresenter presenter) {
        super(presenter);
    }
}
