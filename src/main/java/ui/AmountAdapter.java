/*
 * Grid adapter whose cells are the preset amounts plus one extra custom-amount cell at the end.
 * The highlight follows activity.selectedAmountIndex when a cell is drawn, so the grid must be
 * redrawn after that index changes. Cells are rebuilt each time and convertView is ignored.
 */
package ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.Locale;

import core.ScreenUtil;

/** 充值金额格子：预设金额加最后一格“其他金额”，高亮 activity.selectedAmountIndex。 */
public class AmountAdapter extends BaseAdapter {
    private final SdkActivity activity;

    public AmountAdapter(SdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One more than the number of presets; the last position is the custom-amount cell.
        return SdkActivity.PRESET_AMOUNTS.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // The extra cell has no amount value, so getItem returns null for it.
        return position < SdkActivity.PRESET_AMOUNTS.length ? SdkActivity.PRESET_AMOUNTS[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = position < SdkActivity.PRESET_AMOUNTS.length
                ? String.format(Locale.US, "%d元", SdkActivity.PRESET_AMOUNTS[position] / 100) : "其他金额";
        // Only one cell matches the index; an index outside the range highlights nothing.
        boolean selected = position == activity.selectedAmountIndex;
        TextView cell = ScreenUtil.createText(activity, text, 14, selected ? ScreenUtil.GREEN : ScreenUtil.TEXT_PRIMARY,
                selected);
        cell.setGravity(Gravity.CENTER);
        // 12 dp of vertical padding, for example 36 px at density 3.0.
        int padding = Math.round(activity.getResources().getDisplayMetrics().density * 12);
        cell.setPadding(0, padding, 0, padding);
        cell.setBackground(ScreenUtil.roundRect(selected ? ScreenUtil.PRIMARY_COLOR : ScreenUtil.CARD_BG, 6, activity));
        return cell;
    }
}
