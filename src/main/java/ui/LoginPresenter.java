/*
 * Central state and request dispatcher for the login, user-center and payment pages. SdkActivity
 * and the callback classes read and write its public fields directly. Each request pairs a
 * counter, captured when it is sent, with a busy flag where a second send must be blocked. Payment
 * runs createOrder and then, while the order is processing, a chain of delayed queryOrder calls.
 * Login runs onLoggedIn, an optional real-name check, sub-account loading and finally
 * completeLogin.
 */
package ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.CouponUse;
import com.dalrenex.sdk.LoginResult;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import java.util.Collections;
import java.util.List;

import api.AccountApi;
import api.ApiCallback;
import core.SmsCodeCallback;
import core.RealNameStatusCallback;
import login.SubAccountCallback;
import model.Announcement;
import model.LoginResultInfo;
import model.PlatformAccount;
import model.SdkSettings;
import model.Wallet;
import store.SavedLoginHolder;

/**
 * 登录与用户中心各页面的请求都从这里发出：每个请求先调高对应的代号并置忙碌标志，回调只在代号未变且
 * 页面仍在时更新 {@link #activity}（页面销毁时置空）。
 */
public class LoginPresenter {
    /** 支付结果轮询间隔与次数上限。 */
    public static final long PAY_POLL_INTERVAL_MS = 3000L;
    /**
     * Counts still-processing answers. With a 3000 ms interval, 100 answers means the loop gives
     * up after about 300 seconds without delivering a result.
     */
    public static final int PAY_POLL_MAX_ATTEMPTS = 100;
    /**
     * Query failures are counted separately from processing answers; the fifth failure ends
     * polling.
     */
    public static final int PAY_POLL_MAX_FAILURES = 5;

    /** 延时任务（支付结果轮询）所用的主线程 Handler。 */
    public static final class Scheduler {
        /**
         * Bound to the main looper, so every delayed poll step starts on the main thread.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Every callback reads this field again when its answer arrives and returns early when it is
     * null, so answers after the page is gone are dropped.
     */
    public SdkActivity activity;
    public final AccountApi api;
    public SdkSettings settings = new SdkSettings(true, false, false, false, false, false, "", "", 0);
    public final Scheduler scheduler = new Scheduler();
    /** 最近一次登录得到的身份，选定小号后用于进入游戏。 */
    public LoginResultInfo session;

    public boolean startupMode;
    public List<Announcement> announcements = Collections.emptyList();
    public int announcementIndex;

    /**
     * Each counter is raised when its request is sent, and the new value travels with the
     * callback. A mismatch on arrival means a newer request replaced this one.
     */
    public long loginGeneration;
    public long smsGeneration;
    public long subAccountGeneration;
    public long walletGeneration;
    public long rechargeGeneration;
    public long balanceGeneration;
    public long announcementGeneration;
    public long payPollGeneration;
    public int payPollAttempts;
    public int payPollFailures;
    public int countdownGeneration;
    public int formGeneration;

    /**
     * Busy flags make repeat calls return early while a request is in flight. Every shown path
     * clears them on both success and failure.
     */
    public boolean walletLoading;
    public boolean rechargeLoading;
    public boolean balanceLoading;
    public boolean couponLoading;
    public boolean channelsLoading;
    public boolean orderLoading;
    public boolean countdownRunning;
    public boolean bindingPhone;
    public boolean changingPassword;
    public boolean verifyingIdentity;
    public boolean recoveringChannel;
    public boolean realNameQuerying;
    public boolean rolesLoading;

    public boolean noticeLoading;
    public boolean noticeNewsMode;
    public int noticePage;
    public long noticeRequestId;

    public boolean welfareLoading;
    public boolean welfareGiftMode;
    public int welfareStatus;
    public long welfareRequestSeq;

    public boolean couponApplying;
    public boolean couponFailed;
    public int couponState;
    public long couponRequestId;

    public boolean bindRecordsLoading;
    public int bindRecordsPage;
    public long bindRecordsRequestId;
    public boolean coinRecordsLoading;
    public int coinRecordsPage;
    public long coinRecordsRequestId;

    public boolean payRecordsLoading;
    public int payRecordsPage;
    public long payRecordsRequestId;

    public long aboutRequestId;
    public long contentRequestSeq;
    public long requestSeq;
    public long accountSeq;
    public int couponSeq;

    public LoginPresenter(AccountApi api) {
        this.api = api;
    }

    /** 显示或隐藏加载遮罩；页面重建后遮罩会被重新挂到最上层。 */
    public void setLoading(boolean loading) {
        // A local copy is used so that the null check and the later use see the same activity.
        SdkActivity host = activity;
        if (host == null || host.loadingFrame == null) {
            return;
        }
        FrameLayout frame = host.loadingFrame;
        if (loading) {
            // The overlay is re-added if a page rebuild detached it; -1 by -1 is MATCH_PARENT in
            // both directions.
            if (frame.getParent() == null) {
                host.contentFrame.addView(frame, new FrameLayout.LayoutParams(-1, -1));
            }
            // Brought to the front so it covers views added after it.
            frame.bringToFront();
        }
        frame.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void showError(String message) {
        // Hides the overlay first, so a failure path needs only this one call.
        setLoading(false);
        if (activity != null) {
            activity.showErrorToast(message);
        }
    }

    public void navigate(int page) {
        if (activity != null) {
            activity.showState(page);
        }
    }

    public void loadAccount() {
        // Pre-increment: this callback gets the new value, and any earlier account callback
        // becomes stale.
        api.fetchAccount(new AccountCallback(this, ++accountSeq));
    }

    public void loadSubAccounts() {
        subAccountGeneration += 1L;
        // The overlay is left visible until SubAccountCallback clears it.
        setLoading(true);
        api.fetchSubAccounts(new SubAccountCallback(this));
    }

    /** 余额与折扣；到达后重建订单确认页或充值页（支付页面打开时不重建）。 */
    public void loadPayInfo() {
        // A call made while a load is in flight is dropped, not queued.
        if (walletLoading) {
            return;
        }
        walletLoading = true;
        final long generation = ++walletGeneration;
        api.loadWallet(new ApiCallback<Wallet>() {
            @Override
            public void onSuccess(Wallet wallet) {
                // The flag is cleared before the staleness check, so a stale answer still unblocks
                // the next load.
                walletLoading = false;
                SdkActivity host = activity;
                if (host == null || generation != walletGeneration) {
                    return;
                }
                host.balance = wallet;
                // Pages 12 and 16 are rebuilt only while the payment page is not shown, so an open
                // payment page is not replaced.
                if (!host.payPageShown && (host.currentPage == 12 || host.currentPage == 16)) {
                    host.showState(host.currentPage);
                }
            }

            @Override
            public void onFailure(SdkError error) {
                walletLoading = false;
                showError(error.message);
            }
        });
    }

    /** 下单：需要支付时打开支付页面并轮询结果，已由抵扣付清时直接给出结果。 */
    public void pay(final PayRequest request, PaymentChannel channel) {
        // Validation comes before the busy check, so a bad request never sets orderLoading.
        if (request == null) {
            showError("支付参数不完整");
            return;
        }
        String invalid = CouponUse.validate(request.getCoupons());
        if (invalid != null) {
            showError(invalid);
            return;
        }
        if (orderLoading) {
            return;
        }
        orderLoading = true;
        setLoading(true);
        // A new generation ends any poll loop still running for an earlier order, and both poll
        // counters start over.
        final long generation = ++payPollGeneration;
        payPollAttempts = 0;
        payPollFailures = 0;
        // source is 3 when charId is null or blank (for example "  " trims to empty) and 2
        // otherwise; it is passed to every queryOrder call.
        final int source = request.getCharId() == null || request.getCharId().trim().length() == 0 ? 3 : 2;
        api.createOrder(request, channel, new ApiCallback<PayResult>() {
            @Override
            public void onSuccess(PayResult result) {
                orderLoading = false;
                setLoading(false);
                SdkActivity host = activity;
                if (host == null || generation != payPollGeneration) {
                    return;
                }
                // A processing order opens the payment page and starts polling. Any other status
                // goes straight to onPayResult.
                if (result.getStatus() == PayResult.Status.PROCESSING) {
                    host.payResult = result;
                    host.showPaymentPage(result);
                    startPayPolling(result.getOrderId(), source, generation);
                    return;
                }
                host.onPayResult(result);
            }

            @Override
            public void onFailure(SdkError error) {
                orderLoading = false;
                showError(error.message);
            }
        });
    }

    /** 每隔 {@link #PAY_POLL_INTERVAL_MS} 查询一次订单，直到结果确定、代号变化或次数用完。 */
    public void startPayPolling(final String orderId, final int source, final long generation) {
        // Each step queues one delayed query, and the next step is queued only from that query's
        // callback, so a generation never has two polls in flight.
        scheduler.handler.postDelayed(() -> {
            // Checked both before querying and when the answer arrives, because pay may start a
            // new generation in between.
            if (generation != payPollGeneration || activity == null) {
                return;
            }
            api.queryOrder(orderId, source, new ApiCallback<PayResult>() {
                @Override
                public void onSuccess(PayResult result) {
                    if (generation != payPollGeneration || activity == null) {
                        return;
                    }
                    if (result.getStatus() != PayResult.Status.PROCESSING) {
                        activity.onPayResult(result);
                    } else if (++payPollAttempts < PAY_POLL_MAX_ATTEMPTS) {
                        startPayPolling(orderId, source, generation);
                    }
                }

                @Override
                public void onFailure(SdkError error) {
                    // The failure count grows only for the current generation. Successes do not
                    // reset it, so five failures spread over the whole loop end it.
                    if (generation == payPollGeneration && ++payPollFailures < PAY_POLL_MAX_FAILURES) {
                        startPayPolling(orderId, source, generation);
                    }
                }
            });
        }, PAY_POLL_INTERVAL_MS);
    }

    /** 登录成功：记下登录信息，需要实名时先查实名状态，然后进入小号选择。 */
    public void onLoggedIn(LoginResultInfo info, String account, String password) {
        // The session is stored and loginGeneration raised even when no page exists.
        session = info;
        loginGeneration += 1L;
        SdkActivity host = activity;
        if (host == null) {
            return;
        }
        // Credentials are stored only when both are given; otherwise savedAccounts is left alone.
        if (account != null && password != null) {
            host.savedAccounts.save(account, password);
        }
        // Empty fields keep the values saved earlier.
        SavedLoginHolder.save(host, info.username, info.phone);
        // When real-name status is required, RealNameStatusCallback takes over, and sub-accounts
        // are not loaded here.
        if (settings.realNameRequired) {
            verifyingIdentity = true;
            realNameQuerying = true;
            setLoading(true);
            api.queryRealNameStatus(new RealNameStatusCallback(this));
            return;
        }
        loadSubAccounts();
    }

    /** 当前身份：本次登录得到的，或已登录时 SDK 保存的。 */
    public LoginResultInfo currentLogin() {
        // The session from this login wins. The fallback builds only userId and token, leaving the
        // other fields at their defaults.
        if (session != null) {
            return session;
        }
        LoginResult result = BaiYouSdk.getInstance().getLoginResult();
        if (result == null) {
            return null;
        }
        LoginResultInfo info = new LoginResultInfo();
        info.userId = result.platformUserId;
        info.token = result.loginToken;
        return info;
    }

    /** 用选中的（或第一个普通）小号进入游戏。 */
    public void completeLogin() {
        SdkActivity host = activity;
        if (host == null) {
            return;
        }
        PlatformAccount chosen = host.selectedAccount;
        // An explicit selection wins. Otherwise the scan takes the first non-null account whose
        // category is neither 2 nor 3; for example, categories [2, 1, 1] pick index 1.
        for (int i = 0; chosen == null && i < host.subAccounts.size(); i++) {
            PlatformAccount candidate = host.subAccounts.get(i);
            if (candidate != null && candidate.category != 2 && candidate.category != 3) {
                chosen = candidate;
            }
        }
        if (chosen == null) {
            showError("没有可用的小号");
            return;
        }
        // currentLogin may return null if neither a session nor an SDK login exists.
        host.handleLoginResult(chosen, currentLogin());
    }

    /** 实名提示框确认后进入实名认证页。 */
    public void onVerifyConfirmed() {
        navigate(9);
    }

    public void sendPasswordCode(String account) {
        // An empty account means the account data is not loaded yet, so the user is asked to
        // retry.
        if (account == null || account.length() == 0) {
            showError("正在加载账户信息，请稍后再试");
            return;
        }
        setLoading(true);
        api.sendPasswordCode(account, new SmsCodeCallback(this));
    }

    public void resetPassword(String phone, String code, String password) {
        // Lengths are checked before the busy flag. For example, a 3-character code or a
        // 5-character password is rejected without a request.
        if (code.length() < 4 || password.length() < 6) {
            showError("请输入验证码和至少 6 位新密码");
            return;
        }
        if (changingPassword) {
            return;
        }
        changingPassword = true;
        setLoading(true);
        api.resetPassword(phone, code, password, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The flag is cleared on both paths so the form can be submitted again; success
                // then goes to page 6.
                changingPassword = false;
                setLoading(false);
                if (activity != null) {
                    activity.showErrorToast("密码已修改");
                    navigate(6);
                }
            }

            @Override
            public void onFailure(SdkError error) {
                changingPassword = false;
                showError(error.message);
            }
        });
    }
}
