/*
 * Dropdown adapter for saved accounts. Each row is one padded text view showing the entry's
 * username, and getItem returns the SavedEntry itself, so the caller reads the chosen account
 * straight from the adapter.
 */
package widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import api.SavedEntry;
import core.ScreenUtil;

/** 已保存账号的下拉列表，每行一个账号名。 */
public class SavedAccountAdapter extends BaseAdapter {
    private final SdkActivity activity;
    private final List<SavedEntry> entries;

    public SavedAccountAdapter(SdkActivity activity, List<SavedEntry> entries) {
        this.activity = activity;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new text view is created on every call, and convertView is never reused.
        TextView row = ScreenUtil.createText(activity, entries.get(position).username, 14, ScreenUtil.TEXT_PRIMARY, false);
        // 12 dp of padding on all sides, scaled by density; for example, 12 × 3.0 = 36 px at
        // density 3.
        int padding = Math.round(activity.getResources().getDisplayMetrics().density * 12);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
