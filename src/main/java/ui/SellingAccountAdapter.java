/*
 * Row adapter for sub-accounts on sale: rows show the 出售中 label, and onClick is empty, so tapping
 * a row has no effect.
 */
package ui;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import model.PlatformAccount;

/** 出售中的小号：只显示。 */
public class SellingAccountAdapter extends SubAccountRows {
    public SellingAccountAdapter(SdkActivity activity, List<PlatformAccount> accounts) {
        super(activity, accounts);
    }

    @Override
    String action() {
        return "出售中";
    }

    @Override
    void onClick(PlatformAccount account) {
        // 出售中的小号不能进入游戏。
    }
}
