/*
 * Flattens three sub-account lists into one row list, placing a header string before each
 * non-empty group. Headers and accounts are then drawn differently. The rows are fixed at
 * construction, so new data needs a new adapter. Each row is built fresh and convertView is
 * ignored.
 */
package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.ArrayList;
import java.util.List;

import core.ScreenUtil;
import model.PlatformAccount;

/** 小号管理页：普通、出售中、已回收三组，已回收的点击确认后恢复。 */
public class AccountGroupAdapter extends BaseAdapter {
    private final SdkActivity activity;
    /** 组标题（String）与小号（PlatformAccount）按显示顺序排列。 */
    private final List<Object> rows = new ArrayList<Object>();

    public AccountGroupAdapter(SdkActivity activity, List<PlatformAccount> smalls, List<PlatformAccount> selling,
                               List<PlatformAccount> recycled) {
        this.activity = activity;
        addGroup("我的小号", smalls);
        addGroup("出售中", selling);
        addGroup("已回收", recycled);
    }

    private void addGroup(String title, List<PlatformAccount> accounts) {
        // Empty groups get no header at all. For example, if only the selling and recycled lists
        // have accounts, the rows are: header, accounts, header, accounts.
        if (!accounts.isEmpty()) {
            rows.add(title);
            rows.addAll(accounts);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = rows.get(position);
        // Row types are told apart by runtime class: strings are headers, everything else is a
        // PlatformAccount.
        if (item instanceof String) {
            TextView header = ScreenUtil.createText(activity, (String) item, 13, ScreenUtil.TEXT_SECONDARY, true);
            // The padding is 8 dp converted to pixels. For example, density 2.0 gives 16 px above
            // and 8 px below.
            int padding = Math.round(activity.getResources().getDisplayMetrics().density * 8);
            header.setPadding(0, padding, 0, padding / 2);
            return header;
        }
        final PlatformAccount account = (PlatformAccount) item;
        LinearLayout row = activity.createRow();
        row.addView(ScreenUtil.createText(activity, account.name, 14, ScreenUtil.TEXT_PRIMARY, false),
                SdkActivity.createWeightParams());
        // Only accounts with category 3 get the restore label and a click handler; all other rows
        // ignore taps, whichever group they sit in.
        if (account.category == 3) {
            row.addView(ScreenUtil.createText(activity, "恢复", 13, ScreenUtil.GREEN, true));
            row.setOnClickListener(v -> activity.confirmRestoreAccount(account));
        }
        return row;
    }
}
