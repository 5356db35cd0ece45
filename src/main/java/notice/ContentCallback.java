/*
 * Receives fetched text content and stores it in the activity's map under its numeric type. It
 * then rebuilds the current page when that page is 26 or 28, so an open page picks up the new
 * text. A failure is shown only for the latest request.
 */
package notice;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import api.ApiCallback;
import model.Announcement;
import ui.LoginPresenter;

/** 协议、隐私政策或关于文本（按结果的 type 缓存），到达后重建协议页或关于页。 */
public class ContentCallback implements ApiCallback<Announcement> {
    private final LoginPresenter presenter;
    private final long requestId;

    public ContentCallback(LoginPresenter presenter, long requestId) {
        this.presenter = presenter;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(Announcement content) {
        SdkActivity activity = presenter.activity;
        if (activity == null) {
            return;
        }
        int type;
        try {
            // The type is trimmed before parsing, so " 3 " becomes 3. A type that is not an
            // integer drops the whole result silently.
            type = Integer.parseInt(content.type.trim());
        } catch (NumberFormatException e) {
            return;
        }
        activity.contentByType.put(Integer.valueOf(type), content);
        if (activity.currentPage == 26 || activity.currentPage == 28) {
            activity.showState(activity.currentPage);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        // Only the latest request, the one matching contentRequestSeq, shows its error; older
        // failures stay silent.
        if (requestId == presenter.contentRequestSeq) {
            presenter.showError(error.message);
        }
    }
}
