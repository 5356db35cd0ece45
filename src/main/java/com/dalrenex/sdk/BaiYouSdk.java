/*
 * Singleton facade that checks state before opening SDK screens and hands the results back to the
 * game. init must succeed first, because it stores the config, the API and the channel info.
 * login, pay, switchSubAccount and showStartupAnnouncements each park a callback in a field and
 * launch SdkActivity with a mode string. The screen later calls the matching dispatch method,
 * which clears the field before invoking the callback, so each request is answered once and a new
 * one can start. All fields are plain, unsynchronized state.
 */
package com.dalrenex.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dalrenex.sdk.callback.AccountChangedListener;
import com.dalrenex.sdk.callback.ChannelCallback;
import com.dalrenex.sdk.callback.CouponCallback;
import com.dalrenex.sdk.callback.InitCallback;
import com.dalrenex.sdk.callback.LoginCallback;
import com.dalrenex.sdk.callback.PayCallback;
import com.dalrenex.sdk.callback.ResultCallback;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.List;

import api.AccountApi;
import api.ApiCallback;
import api.ApiProvider;
import model.PlatformAccount;
import store.SavedLoginHolder;

/** SDK 入口。所有方法在主线程调用，回调也在主线程。 */
public final class BaiYouSdk {
    private static final String VERSION = "1.0.0";
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final BaiYouSdk INSTANCE = new BaiYouSdk();

    private SdkConfig config;
    private AccountApi api;
    private boolean initialized;
    /**
     * True while an init request is in flight, so a second init is refused as busy.
     */
    private boolean initializing;
    /**
     * Starts as an empty NOT_FOUND placeholder, so getChannelInfo never returns null, even before
     * init.
     */
    private ChannelInfo channelInfo = new ChannelInfo("", "", ChannelInfo.Status.NOT_FOUND);
    /**
     * Non-null exactly while a user is logged in; isLoggedIn and every login check read it.
     */
    private LoginResult loginResult;
    /**
     * The pending login or sub-account callback. Non-null means a login screen is open, so another
     * login or sub-account switch is refused as busy.
     */
    private LoginCallback loginCallback;
    private PayCallback payCallback;
    /**
     * The request handed from pay to the order screen through consumePendingPayRequest.
     */
    private PayRequest pendingPayRequest;
    private ResultCallback announcementCallback;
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
        // Argument failures answer at once and leave the current state untouched.
        if (context == null || config == null || isEmpty(config.appId) || isEmpty(config.clientKey)) {
            callback.onFailure(new SdkError(SdkError.INVALID_ARGUMENT, "appId 与 clientKey 不能为空"));
            return;
        }
        if (initializing) {
            callback.onFailure(new SdkError(SdkError.SDK_BUSY, "正在初始化"));
            return;
        }
        // A null result means the base URL setting is missing, which is reported as an invalid
        // argument.
        final AccountApi created = ApiProvider.create(context, config);
        if (created == null) {
            callback.onFailure(new SdkError(SdkError.INVALID_ARGUMENT, "未配置 " + ApiProvider.BASE_URL_KEY));
            return;
        }
        final Context appContext = context.getApplicationContext();
        initializing = true;
        // Config, API and channel info are committed only on success, so a failed re-init keeps
        // the previous initialized state.
        created.init(new ApiCallback<ChannelInfo>() {
            @Override
            public void onSuccess(ChannelInfo info) {
                initializing = false;
                BaiYouSdk.this.config = config;
                api = created;
                channelInfo = info;
                initialized = true;
                // Runs after initialized is set and before the caller learns that init succeeded.
                SavedLoginHolder.load(appContext);
                callback.onSuccess();
            }

            @Override
            public void onFailure(SdkError error) {
                // Only the busy flag is reset; the earlier state stays as it was.
                initializing = false;
                callback.onFailure(error);
            }
        });
    }

    public boolean isDimBehindEnabled() {
        // Before init there is no config, so dimming defaults to on.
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

    /** 打开登录页；结果经 callback 回调一次（成功、取消或失败）。 */
    public void login(Activity activity, LoginCallback callback) {
        // The checks run in order: not initialized, then already logging in, then activity gone.
        // For example, a second login while the first screen is open fails with SDK_BUSY.
        SdkError error = !initialized ? new SdkError(SdkError.NOT_INITIALIZED, "SDK 未初始化")
                : loginCallback != null ? new SdkError(SdkError.SDK_BUSY, "正在登录")
                : !isAlive(activity) ? new SdkError(SdkError.ACTIVITY_UNAVAILABLE, "页面不可用") : null;
        if (error != null) {
            callback.onFailure(error);
            return;
        }
        // Stored before the launch, so that dispatchLogin or dispatchLoginCancel from the screen
        // can answer it.
        loginCallback = callback;
        SdkActivity.launch(activity, "login");
    }

    /**
     * 打开订单确认页支付 request；结果经 callback 回调一次。拒绝时回调 FAILED，message 以错误码开头。
     */
    public void pay(Activity activity, PayRequest request, PayCallback callback) {
        // State checks come first: init, login, a payment already running, then a live activity.
        SdkError error = !initialized ? new SdkError(SdkError.NOT_INITIALIZED, "SDK 未初始化")
                : loginResult == null ? new SdkError(SdkError.NOT_LOGGED_IN, "请先登录")
                : payCallback != null ? new SdkError(SdkError.SDK_BUSY, "正在支付")
                : !isAlive(activity) ? new SdkError(SdkError.ACTIVITY_UNAVAILABLE, "页面不可用") : null;
        // The request is checked only after the state checks pass; amountFen must be at least 1.
        if (error == null && (request == null || isEmpty(request.productName) || request.amountFen <= 0)) {
            error = new SdkError(SdkError.INVALID_ARGUMENT, "商品名称与金额不能为空");
        }
        // validate returns an error message or null; it is called a second time to build the
        // message.
        if (error == null && CouponUse.validate(request.getCoupons()) != null) {
            error = new SdkError(SdkError.INVALID_ARGUMENT, CouponUse.validate(request.getCoupons()));
        }
        if (error != null) {
            // A refusal reaches the game through onResult as FAILED, with error.code, then ": ",
            // then the text as its message.
            callback.onResult(new PayResult("", PayResult.Status.FAILED, error.code + ": " + error.message));
            return;
        }
        // Both fields are set before the launch; the order screen takes the request once.
        payCallback = callback;
        pendingPayRequest = request;
        SdkActivity.launch(activity, "pay");
    }

    /** 订单确认页取走待支付的请求（只能取一次）。 */
    public PayRequest consumePendingPayRequest() {
        PayRequest request = pendingPayRequest;
        // Cleared on read, so a second call returns null.
        pendingPayRequest = null;
        return request;
    }

    /** 支付结束时调用；null 视为支付未完成。 */
    public void dispatchPay(PayResult result) {
        PayCallback callback = payCallback;
        // The callback is cleared before it is invoked, so a repeated dispatch does nothing and
        // pay can be called again from inside the callback.
        payCallback = null;
        pendingPayRequest = null;
        if (callback != null) {
            callback.onResult(result != null ? result : new PayResult("", PayResult.Status.FAILED, "支付未完成"));
        }
    }

    /** 切换账号：退出当前登录并重新打开登录页，新的登录经账号变更监听告知游戏。 */
    public void requestAccountSwitch(boolean autoLogin, Activity from) {
        // logout tells the listener false if someone was logged in. The login screen then opens
        // with no LoginCallback stored, so the next login reaches the game only through the
        // account listener.
        logout();
        // If the activity is gone, the user stays logged out and no screen opens.
        if (isAlive(from)) {
            SdkActivity.launch(from, "login");
        }
    }

    /** 登录页被关闭时调用。 */
    public void dispatchLoginCancel() {
        LoginCallback callback = loginCallback;
        // Cleared first, so a repeated cancel or a later dispatchLogin finds nothing to answer.
        loginCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    /** 打开小号选择页切换小号；结果经 callback 回调一次（选定小号进入游戏、取消或失败）。 */
    public void switchSubAccount(Activity activity, LoginCallback callback) {
        // Checks init, login and the activity first. The busy check follows and shares
        // loginCallback with login, so the two cannot run together.
        SdkError error = refusal(activity, true);
        if (error == null && loginCallback != null) {
            error = new SdkError(SdkError.SDK_BUSY, "正在登录");
        }
        if (error != null) {
            callback.onFailure(error);
            return;
        }
        loginCallback = callback;
        SdkActivity.launch(activity, "sub_account");
    }

    /** 打开平台币充值页；页面打开后回调 onSuccess。 */
    public void openWallet(Activity activity, ResultCallback callback) {
        open(activity, "wallet", Bundle.EMPTY, true, callback);
    }

    /** 打开充值记录页；页面打开后回调 onSuccess。 */
    public void openBalance(Activity activity, ResultCallback callback) {
        open(activity, "balance", Bundle.EMPTY, true, callback);
    }

    /** 打开用户协议与隐私政策（无需登录）；页面打开后回调 onSuccess。 */
    public void showAgreements(Activity activity, ResultCallback callback) {
        open(activity, "agreements", Bundle.EMPTY, false, callback);
    }

    /** 打开用户中心；页面打开后回调 onSuccess。 */
    public void openFloatPanel(Activity activity, ResultCallback callback) {
        open(activity, "float_panel", Bundle.EMPTY, true, callback);
    }

    /**
     * 打开悬浮菜单的一项（无需登录）：url 非空时按 type 打开网页（998 内置浏览器，999 外部浏览器），
     * 否则 androidApp 非空时启动该应用，否则按 type 打开对应页面；页面打开后回调 onSuccess。
     */
    public void openFloatNav(Activity activity, String name, String type, String url, String androidApp,
                             String content, ResultCallback callback) {
        // The nav item travels as extras under fixed keys for the float_nav screen.
        Bundle extras = new Bundle();
        extras.putString("bycw_sdk_nav_name", name);
        extras.putString("bycw_sdk_nav_type", type);
        extras.putString("bycw_sdk_nav_url", url);
        extras.putString("bycw_sdk_nav_android_app", androidApp);
        extras.putString("bycw_sdk_nav_content", content);
        open(activity, "float_nav", extras, false, callback);
    }

    /**
     * Shared by the page openers. onSuccess means only that the screen was launched.
     */
    private void open(Activity activity, String mode, Bundle extras, boolean needsLogin, ResultCallback callback) {
        SdkError error = refusal(activity, needsLogin);
        if (error != null) {
            callback.onFailure(error);
            return;
        }
        SdkActivity.launch(activity, mode, extras);
        callback.onSuccess();
    }

    /** 未初始化、（needsLogin 时）未登录或页面不可用时的拒绝；可以打开时为 null。 */
    private SdkError refusal(Activity activity, boolean needsLogin) {
        // The checks run in order, and the first failure wins: not initialized, then not logged in
        // when needsLogin is set, then activity gone.
        return !initialized ? new SdkError(SdkError.NOT_INITIALIZED, "SDK 未初始化")
                : needsLogin && loginResult == null ? new SdkError(SdkError.NOT_LOGGED_IN, "请先登录")
                : !isAlive(activity) ? new SdkError(SdkError.ACTIVITY_UNAVAILABLE, "页面不可用") : null;
    }

    /** 弹出启动公告（按各公告的频次设置），全部关闭后回调 callback。 */
    public void showStartupAnnouncements(Activity activity, ResultCallback callback) {
        // Needs init and a live activity, but not a login.
        SdkError error = !initialized ? new SdkError(SdkError.NOT_INITIALIZED, "SDK 未初始化")
                : !isAlive(activity) ? new SdkError(SdkError.ACTIVITY_UNAVAILABLE, "页面不可用") : null;
        if (error != null) {
            callback.onFailure(error);
            return;
        }
        // A second call before the first finishes replaces the stored callback, so only the latest
        // caller is told.
        announcementCallback = callback;
        SdkActivity.launch(activity, "startup_announcement");
    }

    public void dispatchStartupAnnouncementFinished() {
        ResultCallback callback = announcementCallback;
        announcementCallback = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** 登录页选定小号进入游戏时调用。 */
    public void dispatchLogin(PlatformAccount subAccount, String userId, String token) {
        // Built from the token and user id plus the chosen sub-account's id and name; the last
        // field is always 0 here.
        loginResult = new LoginResult(token, userId, subAccount.id, subAccount.name, 0L);
        LoginCallback callback = loginCallback;
        loginCallback = null;
        // The login callback is answered before the account listener. The listener is told even
        // when no callback was waiting, as after an account switch.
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
        // Cleared before the network call, so the SDK counts as logged out whatever the server
        // replies.
        loginResult = null;
        // api is set whenever loginResult is non-null, because logging in requires a successful
        // init.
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
        // callback::onFailure adapts the callback to Refusal, so the shared check can report
        // through it.
        if (refused(callback::onFailure)) {
            return;
        }
        // Success and failure are passed straight through to the caller's callback.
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
        // Role fields are checked only after the state checks; whitespace-only strings count as
        // empty.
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

    /**
     * One-method interface that lets refused report through any callback's failure method.
     */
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

    private static boolean isAlive(Activity activity) {
        // A null, finishing or destroyed activity cannot host a new screen.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty; for example, an appId of "  " fails init.
        return s == null || s.trim().length() == 0;
    }
}
