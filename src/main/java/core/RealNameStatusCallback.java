/*
 * Handles a real-name status reply. The presenter's verifyingIdentity flag picks the path. When
 * the flag is set, it is cleared, and a verified result goes on to load sub-accounts while an
 * unverified one opens the verify dialog. When the flag is not set, the info is only stored, and
 * state 20 is redrawn if it is already showing. Failure clears both realNameQuerying and
 * verifyingIdentity.
 */
package core;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import api.ApiCallback;
import model.RealNameInfo;
import ui.LoginPresenter;

/** 实名状态：登录中未实名时弹出实名提示，否则进入小号选择；用户中心里重建实名页。 */
public class RealNameStatusCallback implements ApiCallback<RealNameInfo> {
    private final LoginPresenter presenter;

    public RealNameStatusCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(RealNameInfo info) {
        presenter.realNameQuerying = false;
        presenter.setLoading(false);
        SdkActivity activity = presenter.activity;
        if (activity == null) {
            return;
        }
        activity.realNameInfo = info;
        if (presenter.verifyingIdentity) {
            presenter.verifyingIdentity = false;
            if (info.verified) {
                presenter.loadSubAccounts();
            } else {
                activity.showVerifyDialog();
            }
        } else if (activity.currentPage == 20) {
            activity.showState(20);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.realNameQuerying = false;
        presenter.verifyingIdentity = false;
        presenter.showError(error.message);
    }
}
