/*
 * Handles the reply to a request for service information. A success is applied to the activity
 * only while it still exists and the request is the latest one. The current page is then re-shown
 * if it is one of the pages that uses the information, and a failure shows the error only for the
 * latest request.
 */
package core;

import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import api.ApiCallback;
import model.ServiceInfo;
import ui.LoginPresenter;

/** 关于与客服信息：重建等待它的页面。 */
public class AboutCallback implements ApiCallback<ServiceInfo> {
    private final LoginPresenter presenter;
    private final long requestId;

    public AboutCallback(LoginPresenter presenter, long requestId) {
        this.presenter = presenter;
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(ServiceInfo info) {
        SdkActivity activity = presenter.activity;
        // A request id that no longer matches aboutRequestId means a newer request replaced this
        // one, so its result is dropped.
        if (activity == null || requestId != presenter.aboutRequestId) {
            return;
        }
        activity.serviceInfo = info;
        activity.aboutLoaded = true;
        activity.aboutRequested = true;
        int page = activity.currentPage;
        // Only pages 27, 28 and 19 are redrawn; other pages keep their state.
        if (page == 27 || page == 28 || page == 19) {
            activity.showState(page);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        // Stale failures are silent; the activity is not checked because presenter.showError is
        // used.
        if (requestId == presenter.aboutRequestId) {
            presenter.showError(error.message);
        }
    }
}
