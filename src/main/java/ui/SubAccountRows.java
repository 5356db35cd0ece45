/*
 * Shared adapter behind the sub-account lists. It holds the caller's list by reference, so it does
 * not copy it. It builds every row from the activity's row factory, and subclasses supply only the
 * right-hand label and what a tap does.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import core.ScreenUtil;
import model.PlatformAccount;

/** 小号列表的公共部分：每行显示小号名与右侧的操作文字。 */
abstract class SubAccountRows extends BaseAdapter {
    protected final SdkActivity activity;
    protected final List<PlatformAccount> accounts;

    SubAccountRows(SdkActivity activity, List<PlatformAccount> accounts) {
        this.activity = activity;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the account, when the list
        // changes.
        return position;
    }

    /** 行右侧的文字；空串表示不显示。 */
    abstract String action();

    /** 点击一行。 */
    abstract void onClick(PlatformAccount account);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh row is built on every call.
        final PlatformAccount account = accounts.get(position);
        LinearLayout row = activity.createRow();
        row.addView(ScreenUtil.createText(activity, account.name, 14, ScreenUtil.TEXT_PRIMARY, false),
                SdkActivity.createWeightParams());
        // An empty label adds no second view, and the weighted name then fills the row.
        if (action().length() > 0) {
            row.addView(ScreenUtil.createText(activity, action(), 13, ScreenUtil.GREEN, true));
        }
        // The lambda captures this row's account, so the subclass gets the item that was drawn,
        // not a position.
        row.setOnClickListener(v -> onClick(account));
        return row;
    }
}
