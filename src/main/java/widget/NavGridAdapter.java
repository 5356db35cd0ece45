/*
 * Grid adapter for the user-centre entries. Each cell stacks an icon, a title and an optional
 * badge, and a tap forwards the item's title and key to handleAction with the other three
 * arguments null. SettingListAdapter extends this class to reuse the activity, the items and the
 * static bindIcon while drawing its own rows.
 */
package widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import core.ScreenUtil;
import image.ImageLoader;
import model.OptionItem;

/** 用户中心的入口格子：图标（"res:" 开头为本地图片）、名称与角标；点击交给 handleAction。 */
public class NavGridAdapter extends BaseAdapter {
    protected final SdkActivity activity;
    protected final List<OptionItem> items;

    public NavGridAdapter(SdkActivity activity, List<OptionItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OptionItem item = items.get(position);
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        // 36 dp turned into pixels by the screen density; for example, 36 × 2.0 = 72 px on a
        // density-2 display.
        int size = Math.round(activity.getResources().getDisplayMetrics().density * 36);
        ImageView icon = new ImageView(activity);
        bindIcon(activity, icon, item.icon);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        cell.addView(ScreenUtil.createText(activity, item.title, 12, ScreenUtil.TEXT_PRIMARY, false));
        // The badge appears only for a non-empty value. value must be non-null here, or length()
        // throws.
        if (item.value.length() > 0) {
            cell.addView(ScreenUtil.createText(activity, item.value, 10, ScreenUtil.GREEN, true));
        }
        // The listener captures this cell's item, so the tap reports the entry that was drawn.
        cell.setOnClickListener(v -> activity.handleAction(item.title, item.key, null, null, null));
        return cell;
    }

    /** "res:名称" 取本地 drawable，其余按图片地址加载。 */
    static void bindIcon(SdkActivity activity, ImageView icon, String source) {
        // The text after the four-character prefix names the drawable; for example, res:ic_gift
        // looks up drawable ic_gift in the app's own package.
        if (source.startsWith("res:")) {
            int id = activity.getResources().getIdentifier(source.substring(4), "drawable", activity.getPackageName());
            // getIdentifier returns 0 for an unknown name, and the icon is then left empty rather
            // than failing.
            if (id != 0) {
                icon.setImageResource(id);
            }
        } else {
            ImageLoader.load(icon, source, null);
        }
    }
}
