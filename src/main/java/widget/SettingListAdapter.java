/*
 * Settings list for the user centre. It reuses NavGridAdapter's items and its icon loading but
 * lays each item out as a horizontal row. The entry with key 14 gets a checkbox tied to the
 * auto_login preference. Every other entry shows its value with a chevron and forwards taps to
 * handleAction.
 */
package widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrenex.sdk.R;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import api.AutoLoginStore;
import core.ScreenUtil;
import model.OptionItem;

/** 用户中心的设置列表：11 手机号、12 修改密码、14 自动登录开关。 */
public class SettingListAdapter extends NavGridAdapter {
    public SettingListAdapter(SdkActivity activity, List<OptionItem> items) {
        super(activity, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OptionItem item = items.get(position);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // Rows are at least the 45 dp dimension tall, and the icon is 22 dp scaled by density,
        // e.g. 44 px at density 2.
        row.setMinimumHeight(activity.getResources().getDimensionPixelSize(R.dimen.bycw_sdk_45dp));
        int size = Math.round(activity.getResources().getDisplayMetrics().density * 22);
        ImageView icon = new ImageView(activity);
        bindIcon(activity, icon, item.icon);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        row.addView(ScreenUtil.createText(activity, "  " + item.title, 14, ScreenUtil.TEXT_PRIMARY, false),
                SdkActivity.createWeightParams());
        if ("14".equals(item.key)) {
            CheckBox autoLogin = new CheckBox(activity);
            // The checkbox reads bycw_sdk_preferences directly and shows checked when no flag was
            // ever stored. Changes are written through AutoLoginStore.save.
            autoLogin.setChecked(activity.getSharedPreferences("bycw_sdk_preferences", Context.MODE_PRIVATE)
                    .getBoolean("auto_login", true));
            autoLogin.setOnCheckedChangeListener((view, checked) -> AutoLoginStore.save(activity, checked));
            row.addView(autoLogin);
        } else {
            row.addView(ScreenUtil.createText(activity, item.value + "  ›", 13, ScreenUtil.TEXT_SECONDARY, false));
            row.setOnClickListener(v -> activity.handleAction(item.title, item.key, null, null, null));
        }
        return row;
    }
}
