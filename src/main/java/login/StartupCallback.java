/*
 * Shows startup announcements one after another. onSuccess keeps only items with status 1, stores
 * them on the presenter with the index reset to 0, and calls showNext. showNext passes itself to
 * showAnnouncement as the close action, so each close shows the next item until the index runs
 * past the end and the activity finishes. The generation captured at construction is checked at
 * every step, so a newer run abandons this chain.
 */
package login;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.ArrayList;
import java.util.List;

import api.PageCallback;
import model.Announcement;
import ui.LoginPresenter;

/** 启动公告：依次弹出显示中的公告，最后一条关闭（或没有公告）后结束页面。 */
public class StartupCallback implements PageCallback<Announcement> {
    private final LoginPresenter presenter;
    private final long generation;

    public StartupCallback(LoginPresenter presenter, long generation) {
        this.presenter = presenter;
        this.generation = generation;
    }

    @Override
    public void onSuccess(List<Announcement> items, boolean hasMore) {
        if (presenter.activity == null || generation != presenter.announcementGeneration) {
            return;
        }
        List<Announcement> shown = new ArrayList<Announcement>();
        for (Announcement item : items) {
            if (item.status == 1) {
                shown.add(item);
            }
        }
        presenter.announcements = shown;
        presenter.announcementIndex = 0;
        showNext();
    }

    private void showNext() {
        SdkActivity activity = presenter.activity;
        if (activity == null || generation != presenter.announcementGeneration) {
            return;
        }
        if (presenter.announcementIndex >= presenter.announcements.size()) {
            activity.finish();
            return;
        }
        // The post-increment moves the index before the dialog opens, so the next call reads the
        // following item. For example, with 2 items, indices 0 and 1 are shown and the third call
        // finishes the activity.
        Announcement item = presenter.announcements.get(presenter.announcementIndex++);
        activity.showAnnouncement(item, this::showNext);
    }

    @Override
    public void onFailure(SdkError error) {
        if (presenter.activity != null && generation == presenter.announcementGeneration) {
            presenter.activity.finish();
        }
    }
}
