package com.dalrenex.sdk;

import android.content.Context;

import com.dalrenex.sdk.callback.AccountChangedListener;
import com.dalrenex.sdk.callback.ChannelCallback;
import com.dalrenex.sdk.callback.CouponCallback;
import com.dalrenex.sdk.callback.InitCallback;
import com.dalrenex.sdk.callback.LoginCallback;
import com.dalrenex.sdk.callback.ResultCallback;

import java.util.List;

import api.AccountApi;
import api.ApiCallback;
import api.ApiProvider;
import model.PlatformAccount;
import store.SavedLoginHolder;

/** SDK 入口。所有方法在主线程调用，回调也在主线程。 */
public final class BaiYouSdk {
    private static final String VERSION = "1.0.0";
    private static final BaiYouSdk INSTANCE = new BaiYouSdk();

    private SdkConfig config;
    private AccountApi api;
    private boolean initialized;
    private boolean initializing;
    private ChannelInfo channelInfo = new ChannelInfo("", "", ChannelInfo.Status.NOT_FOUND);
    private LoginResult loginResult;
    private LoginCallback loginCallback;
    private AccountChangedListener accountChangedListener;

    private BaiYouSdk() {
    }

    public static BaiYouSdk getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return VERSION;
    }

    /**
     * 初始化：校验配置，向后台登记 appId/clientKey，并取得本设备的渠道信息。再次调用会按新配置重新初始化。
     */
    public void init(Context context, SdkConfig config, InitCallback callback) {
        if (context == null || config == null || isEmpty(config.appId) || isEmpty(config.clientKey)) {
            callback.onFailure(new SdkError(SdkError.INVALID_ARGUMENT, "appId 与 clientKey 不能为空"));
            return;
        }
        if (initializing) {
            callback.onFailure(new SdkError(SdkError.SDK_BUSY, "正在初始化"));
            return;
        }
        final AccountApi created = ApiProvider.create(context, config);
        if (created == null) {
            callback.onFailure(new SdkError(SdkError.INVALID_ARGUMENT, "未配置 " + ApiProvider.BASE_URL_KEY));
            return;
        }
        final Context appContext = context.getApplicationContext();
        initializing = true;
        created.init(new ApiCallback<ChannelInfo>() {
            @Override
            public void onSuccess(ChannelInfo info) {
                initializing = false;
                BaiYouSdk.this.config = config;
                api = created;
                channelInfo = info;
                initialized = true;
                SavedLoginHolder.load(appContext);
                callback.onSuccess();
            }

            @Override
            public void onFailure(SdkError error) {
                initializing = false;
                callback.onFailure(error);
            }
        });
    }

    public boolean isDimBehindEnabled() {
        return config == null || config.dimBehind;
    }

    public boolean isLoggedIn() {
        return loginResult != null;
    }

    /** 当前登录结果；未登录时为 null。 */
    public LoginResult getLoginResult() {
        return loginResult;
    }

    /** 本设备的渠道归因（初始化时取得）；之前为 NOT_FOUND。 */
    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public void setAccountChangedListener(AccountChangedListener listener) {
        accountChangedListener = listener;
    }

    /** 登录页选定小号进入游戏时调用。 */
    public void dispatchLogin(PlatformAccount subAccount, String userId, String token) {
        loginResult = new LoginResult(token, userId, subAccount.id, subAccount.name, 0L);
        LoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback != null) {
            callback.onSuccess(loginResult);
        }
        notifyAccountChanged(true);
    }

    /** 退出登录；未登录时什么也不做。 */
    public void logout() {
        if (loginResult == null) {
            return;
        }
        loginResult = null;
        api.logout(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(SdkError error) {
                // 本地已退出；后台会话随之失效。
            }
        });
        notifyAccountChanged(false);
    }

    private void notifyAccountChanged(boolean loggedIn) {
        if (accountChangedListener != null) {
            accountChangedListener.onAccountChanged(loggedIn);
        }
    }

    /** 角色下单可用的支付渠道（游戏可据此预设 PayRequest.channel）。 */
    public void queryPaymentChannels(final ChannelCallback callback) {
        if (refused(callback::onFailure)) {
            return;
        }
        api.loadChannels(false, new ApiCallback<List<PaymentChannel>>() {
            @Override
            public void onSuccess(List<PaymentChannel> channels) {
                callback.onSuccess(channels);
            }

            @Override
            public void onFailure(SdkError error) {
                callback.onFailure(error);
            }
        });
    }

    /** 当前可用的代金券（用于组装 PayRequest 的 CouponUse 列表）。 */
    public void queryCoupons(final CouponCallback callback) {
        if (refused(callback::onFailure)) {
            return;
        }
        api.fetchCoupons(new ApiCallback<List<CouponInfo>>() {
            @Override
            public void onSuccess(List<CouponInfo> coupons) {
                callback.onSuccess(coupons);
            }

            @Override
            public void onFailure(SdkError error) {
                callback.onFailure(error);
            }
        });
    }

    /** 上报角色（创建、登录、升级等，见 RoleInfo.reportType）。 */
    public void reportRole(RoleInfo role, final ResultCallback callback) {
        if (refused(callback::onFailure)) {
            return;
        }
        if (role == null || isEmpty(role.serverId) || isEmpty(role.charId) || isEmpty(role.roleName)) {
            callback.onFailure(new SdkError(SdkError.INVALID_ARGUMENT, "serverId、charId 与 roleName 不能为空"));
            return;
        }
        api.reportRole(role, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(SdkError error) {
                callback.onFailure(error);
            }
        });
    }

    private interface Refusal {
        void refuse(SdkError error);
    }

    /** 未初始化或未登录时拒绝。 */
    private boolean refused(Refusal refusal) {
        if (!initialized) {
            refusal.refuse(new SdkError(SdkError.NOT_INITIALIZED, "SDK 未初始化"));
            return true;
        }
        if (loginResult == null) {
            refusal.refuse(new SdkError(SdkError.NOT_LOGGED_IN, "请先登录"));
            return true;
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
