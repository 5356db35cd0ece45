/*
 * Handles the payment channel list: clears the channel loading flags, then hands the channels to
 * the activity if it still exists.
 */
package core;

import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.SdkError;

import java.util.List;

import api.ApiCallback;
import ui.LoginPresenter;

/** 支付渠道列表。 */
public class ChannelCallback implements ApiCallback<List<PaymentChannel>> {
    private final LoginPresenter presenter;

    public ChannelCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(List<PaymentChannel> channels) {
        presenter.channelsLoading = false;
        presenter.setLoading(false);
        // The activity may be gone by the time the reply arrives, and then the list is dropped.
        if (presenter.activity != null) {
            presenter.activity.updateChannels(channels);
        }
    }

    @Override
    public void onFailure(SdkError error) {
        // Only channelsLoading is cleared here; the presenter shows the error.
        presenter.channelsLoading = false;
        presenter.showError(error.message);
    }
}
