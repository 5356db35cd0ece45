/*
 * Row adapter for ordinary sub-accounts, labelled 进入游戏. A tap passes the account and the
 * presenter's current login to the activity's showLoginResult.
 */
package ui;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import model.PlatformAccount;

/** 普通小号：点击即用它进入游戏。 */
public class SmallAccountAdapter extends SubAccountRows {
    public SmallAccountAdapter(SdkActivity activity, List<PlatformAccount> accounts) {
        super(activity, accounts);
    }

    @Override
    String action() {
        return "进入游戏";
    }

    @Override
    void onClick(PlatformAccount account) {
        activity.showLoginResult(account, activity.presenter.currentLogin());
    }
}
