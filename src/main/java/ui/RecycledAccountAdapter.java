/*
 * Row adapter for recycled sub-accounts: every row carries the 取回 label, and a tap sends the
 * account to the activity's recovery confirmation instead of logging in with it.
 */
package ui;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import model.PlatformAccount;

/** 已回收的小号：点击确认后取回。 */
public class RecycledAccountAdapter extends SubAccountRows {
    public RecycledAccountAdapter(SdkActivity activity, List<PlatformAccount> accounts) {
        super(activity, accounts);
    }

    @Override
    String action() {
        return "取回";
    }

    @Override
    void onClick(PlatformAccount account) {
        activity.confirmRecoverSubAccount(account);
    }
}
