/*
 * Lists the announcements in activity.noticeList. Each row is built from scratch, ignoring
 * convertView, with a bold title over a smaller date. A tap goes either to the link detail or to
 * the plain notice detail. The adapter reads the activity's list on every call, so it shows
 * whatever list the activity holds at that moment.
 */
package notice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrenex.sdk.internal.ui.SdkActivity;

import core.ScreenUtil;
import model.Announcement;

/** 公告或资讯列表（activity.noticeList）；点击打开详情，带链接的打开链接。 */
public class NoticeAdapter extends BaseAdapter {
    private final SdkActivity activity;

    public NoticeAdapter(SdkActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are not reached before the list
        // is set.
        return activity.noticeList == null ? 0 : activity.noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Announcement item = (Announcement) getItem(position);
        LinearLayout row = activity.createRow();
        row.setOrientation(LinearLayout.VERTICAL);
        row.addView(ScreenUtil.createText(activity, item.title, 14, ScreenUtil.TEXT_PRIMARY, true));
        row.addView(ScreenUtil.createText(activity, item.date, 11, ScreenUtil.TEXT_SECONDARY, false));
        row.setOnClickListener(v -> {
            // A non-empty url goes through openDetail together with the tapped view; an empty url
            // shows the text detail instead.
            if (item.url.length() > 0) {
                activity.openDetail(item, v);
            } else {
                activity.showNoticeDetail(item);
            }
        });
        return row;
    }
}
