/*
 * Adapts the activity's records list for a list view. It reads activity.records on every call
 * instead of keeping its own list, so a change to that field is visible the next time the list
 * asks for data. Each row lays out the title and time stacked on the left and the amount on the
 * right.
 */
package core;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import model.BalanceRecord;

/** 充值记录列表（activity.records）。 */
public class PayRecordAdapter extends BaseAdapter {
    private final SdkActivity activity;

    public PayRecordAdapter(SdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null records list counts as empty, so no rows appear before data is assigned.
        return activity.records == null ? 0 : activity.records.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BalanceRecord record = (BalanceRecord) getItem(position);
        LinearLayout row = activity.createRow();
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(ScreenUtil.createText(activity, record.title, 14, ScreenUtil.TEXT_PRIMARY, true));
        texts.addView(ScreenUtil.createText(activity, record.time, 11, ScreenUtil.TEXT_SECONDARY, false));
        row.addView(texts, SdkActivity.createWeightParams());
        // Amounts that begin with "+" are drawn in green and all others in the primary text
        // colour.
        row.addView(ScreenUtil.createText(activity, record.amount, 15,
                record.amount.startsWith("+") ? Color.rgb(38, 115, 75) : ScreenUtil.TEXT_PRIMARY, true));
        return row;
    }
}
