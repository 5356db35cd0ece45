/*
 * Receives one page of announcements and routes it either into the activity's notice or news list
 * or, in the service-channel variant, into the activity's serviceChannels list. Each instance
 * keeps the request id it was built with. A reply whose id no longer equals
 * presenter.noticeRequestId is dropped, so only the latest request updates the screen. Loading
 * flags are cleared before that check, so a stale reply still ends loading.
 */
package core;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import api.PageCallback;
import model.Announcement;
import ui.LoginPresenter;

/**
 * 公告列表的一页（news 为资讯），或客服页所用的客服渠道（不带 news 的构造）。
 */
public class NoticeCallback implements PageCallback<Announcement> {
    private final LoginPresenter presenter;
    private final long requestId;
    private final int page;
    private final boolean news;
    /**
     * This is true only when the two-argument constructor is used, and then page is fixed at 1 and
     * news is false.
     */
    private final boolean serviceChannels;

    /** 客服渠道。 */
    public NoticeCallback(LoginPresenter presenter, long requestId) {
        this(1, requestId, presenter, false, true);
    }

    /** 第一页。 */
    public NoticeCallback(LoginPresenter presenter, long requestId, boolean news) {
        this(1, requestId, presenter, news, false);
    }

    /** 后续页。 */
    public NoticeCallback(int page, long requestId, LoginPresenter presenter, boolean news) {
        this(page, requestId, presenter, news, false);
    }

    private NoticeCallback(int page, long requestId, LoginPresenter presenter, boolean news, boolean serviceChannels) {
        this.presenter = presenter;
        this.requestId = requestId;
        this.page = page;
        this.news = news;
        this.serviceChannels = serviceChannels;
    }

    @Override
    public void onSuccess(List<Announcement> items, boolean hasMore) {
        presenter.noticeLoading = false;
        presenter.setLoading(false);
        SdkActivity activity = presenter.activity;
        if (activity == null || requestId != presenter.noticeRequestId) {
            return;
        }
        if (serviceChannels) {
            activity.serviceChannels = items;
            // The channels are always stored, but the page is redrawn only when the activity is
            // already on state 27.
            if (activity.currentPage == 27) {
                activity.showState(27);
            }
            return;
        }
        presenter.noticePage = page;
        activity.appendNotices(news, items, page > 1, hasMore);
    }

    @Override
    public void onFailure(SdkError error) {
        presenter.noticeLoading = false;
        presenter.showError(error.message);
    }
}
