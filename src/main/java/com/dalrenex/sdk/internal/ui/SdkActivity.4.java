package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.CouponUse;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.PaymentChannel;

import api.ActivityLayoutHelper;
import api.AnnouncementCallbackWrapper;
import api.ApiClient;
import api.ApiProvider;

import coupon.CouponSelector;

import image.ImageLoader;

import model.AccountInfo;
import model.AccountInfo2;
import model.Announcement;
import model.PlatformAccount;
import model.SdkSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import login.BoxLoginCallback;
import login.FormState;
import login.LoginCallback;
import login.LoginPresenter;
import login.PanelState;
import login.PaymentBreakdown;
import login.StartupCallback;
import login.SubAccountCallback;

import tracker.ActivityRegistry;

public final class SdkActivity extends Activity {
    /**
     * Weak references, so the list never keeps a destroyed activity alive. All access goes through
     * a lock on the list.
     */
    public static final ArrayList<WeakReference<SdkActivity>> activities = new ArrayList<>();
    /**
     * Amounts are in fen: 600 is 6.00 and 64800 is 648.00.
     */
    public static final int[] PRESET_AMOUNTS_FEN = {600, 3000, 6800, 9800, 19800, 32800, 64800};

    // ========== SDK 服务 ==========
    public LoginPresenter presenter;
    public ActivityLayoutHelper couponStore;
    public final FormState dialogHelper = new FormState();
    public final FormState loginQueue = new FormState();
    public final PanelState panelState = new PanelState();

    // ========== 状态 ==========
    public int    loginType;
    public int    pendingIndex;
    public boolean dialogShown  = false;
    public boolean finishWhenDone = false;
    public boolean boxAuthPending = false;
    public boolean accountPrefilled;
    public boolean isLocked;
    public boolean autoFillToastShown;
    public boolean isLoggedIn;
    public Announcement selectedNotice;
    public boolean agreementChecked;
    public boolean requestPending;
    public List subAccounts;
    public boolean subAccountsLoaded;
    public boolean subAccountsLoading;
    public List rechargeRecords;
    public boolean rechargeRecordsLoading;
    public List balanceRecords;
    public boolean balanceRecordsLoading;
    public PaymentChannel selectedChannel;
    public ArrayList channels;
    public boolean channelsLoading;
    public int selectedPosition = -1;

    // ========== Intent 参数 ==========
    public PayRequest payRequest;

    public String giftLabel = "礼包";
    public String unusedLabel = "未使用";
    public String coinRecordTitle = "平台币流水";
    public SdkSettings loginConfig = new SdkSettings(true, false, false, false, false, false, "", "", 0);

    public final ArrayList<PlatformAccount> accounts = new ArrayList<>();
    public PlatformAccount selectedAccount;
    public AccountInfo account;

    public long amountCents;
    public AccountInfo2 balance;
    public List coupons;
    public final ArrayList selectedCoupons = new ArrayList<>();
    public boolean balanceEnabled;
    public boolean boughtCoin;

    // ========== UI 引用（动态构建） ==========
    public View contentView;
    public LinearLayout contentLayout, actionContainer;
    public FrameLayout contentFrame;
    public FrameLayout rootFrame;
    public TextView totalLabel;
    public TextView discountLabel;
    public ImageView avatarView;
    public TextView accountLabel;

    // ---- 支付 ----
    public PayResult payResult;
    public boolean isSwitchEnabled;
    public WebView agreementWebView;
    public Bundle savedState;
    public long pollStartTime;
    public boolean isPaid;
    public WebView payWebView;
    public boolean isRefreshing;
    public WebView agreementWebView2;
    public Bitmap pendingBitmap;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The name falls back from nickname to username to the selected platform account, then to a
     * fixed label. Account info is requested when none is loaded yet.
     */
    public final void updateAccountDisplay() {
        if (avatarView == null || accountLabel == null) return;
        String name = account != null ? account.nickname : "";
        if (name.isEmpty() && account != null) name = account.username;
        if (name.isEmpty() && selectedAccount != null) name = selectedAccount.username;
        accountLabel.setText(name.isEmpty() ? "当前平台账号" : name);
        ImageLoader.load(avatarView, account != null ? account.avatarUrl : "", null);
        if (account == null) presenter.loadAccountInfo();
    }

    // ========== buildLayout ==========

    public final void buildLayout() {
        contentFrame = new FrameLayout(this);
        setContentView(contentFrame);
        rootFrame = new FrameLayout(this);
        rootFrame.setVisibility(View.GONE);
        FrameLayout.LayoutParams cfg = new FrameLayout.LayoutParams(-1, -1);
        // Safe insets become the left and right margins of the root frame, so content stays clear
        // of cutouts.
        int[] si = getSafeInsets();
        cfg.leftMargin = si[0]; cfg.rightMargin = si[1];
        contentFrame.addView(rootFrame, cfg);
        contentFrame.setOnApplyWindowInsetsListener(this::applyInsets);
        contentFrame.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // The card is laid out again only when the frame's size changes, not on every layout
            // pass.
            if (r - l != or - ol || b - t != ob - ot) if (contentView != null) layoutCard(contentView);
        });
        initContent();
    }

    public final boolean openUrl(String url) {
        // http(s) URLs return false so the caller can handle them. Any other URL returns true,
        // including null, empty, or one that no app can open.
        if (isHttpUrl(url)) return false;
        if (url != null && !url.isEmpty()) try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            showErrorToast("未找到可打开该链接的应用");
        }
        return true;
    }

    public final PaymentBreakdown computeAmounts() {
        double base = amountCents / 100.0;
        double platformRate = getDiscount();
        // The rate is applied on a scale of ten. A rate of 8 turns an amountCents of 6800 (68.00)
        // into 54.40, and a rate of 10 leaves it at 68.00.
        double total = roundMoney(base * platformRate / 10.0);

        List<CouponUse> uses = CouponSelector.fitToAmount(CouponSelector.select(coupons, selectedCoupons), total);
        double couponDeduction = 0;
        // Each coupon is added as yuan and the running sum is rounded to two decimals after every
        // step. For example, coupons of 500 and 1250 fen give 5.00 and then 17.50.
        for (CouponUse cu : uses) couponDeduction = Math.round((couponDeduction + cu.moneyFen / 100.0) * 100.0) / 100.0;
        // Coupons larger than the discounted total give a payable of zero, never a negative
        // amount.
        double payable = roundMoney(Math.max(0, total - couponDeduction));

        // Bought coin is applied first and is capped at what remains after coupons. The coin
        // balance then covers only the part that bought coin leaves over.
        double boughtCoinUse = boughtCoin && balance != null ? Math.min(balance.boughtCoinBalance, payable) : 0;
        double balanceUse = balanceEnabled && balance != null ? Math.min(balance.coinBalance, Math.max(0, payable - boughtCoinUse)) : 0;
        // The actual amount subtracts only the bought-coin share. balanceUse goes into the
        // breakdown as its own figure.
        double actual = roundMoney(Math.max(0, payable - boughtCoinUse));

        return new PaymentBreakdown(total, balanceUse, boughtCoinUse, couponDeduction, payable, actual);
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the box-authorisation result is handled here. A non-OK result or missing data
        // counts as a cancel.
        if (requestCode != 45325) return;
        boxAuthPending = false;
        if (resultCode != RESULT_OK || data == null) {
            showErrorToast("已取消盒子授权登录");
            return;
        }
        String authCode = data.getStringExtra("bycw_auth_code");
        String boxToken = data.getStringExtra("bycw_box_token");
        if (presenter != null) {
            // Both extras must be non-empty before the box login is attempted. Otherwise the
            // presenter shows an error.
            if (authCode != null && boxToken != null && !authCode.isEmpty() && !boxToken.isEmpty()) {
                presenter.setLoading(true);
                ((ApiClient) presenter.api).loginWithBoxAuth(authCode, boxToken, new BoxLoginCallback(presenter));
                return;
            }
            presenter.showError("盒子授权信息不完整，请重试或改用其它登录方式");
        }
    }

    @Override public final void onBackPressed() {
        // On the payment page, back steps through the web view's own history before leaving the
        // page.
        if (isSwitchEnabled && agreementWebView != null && agreementWebView.canGoBack()) {
            agreementWebView.goBack();
            return;
        }
        // While the payment page is open, back first stops polling by bumping its generation. Then
        // it either ends pay mode with a cancel or reports a cancelled result to the in-app
        // payment flow.
        if (isSwitchEnabled) {
            presenter.payPollGeneration += 1L;
            presenter.payPollAttempts = 0;
            presenter.payPollFailures = 0;
            if ("pay".equals(getIntent().getStringExtra("bycw_sdk_mode"))) {
                exitWithCancel();
                return;
            }
            onPayResult(new PayResult("", PayResult.Status.CANCELLED, "已取消支付"));
            return;
        }
        // Pay mode never falls through to the login back-navigation below.
        if ("pay".equals(getIntent().getStringExtra("bycw_sdk_mode"))) { exitWithCancel(); return; }
        if (isRefreshing && agreementWebView2 != null) {
            if (agreementWebView2.canGoBack()) { agreementWebView2.goBack(); return; }
            releaseWebView(); showState(6); return;
        }
        // From a notice detail, back returns to the notice list and forgets the selected notice.
        if (isLoggedIn) {
            isLoggedIn = false; selectedNotice = null; showState(23); return;
        }
        if (loginType == 5) { showState(3); return; }
        if (loginType == 11) { showState(10); return; }
        if (loginType == 8) { showState(7); return; }
        if (loginType == 26) { handleIntent(); return; }
        if (loginType == 29) { showState(28); return; }
        if (loginType == 10 && "float_panel".equals(getIntent().getStringExtra("bycw_sdk_mode"))) {
            showState(6);
            return;
        }
        if (loginType == 7 || loginType == 23 || loginType == 21
                || loginType == 22 || loginType == 16 || loginType == 17
                || loginType == 18 || loginType == 15 || loginType == 12 || loginType == 19
                || loginType == 25 || loginType == 20 || loginType == 24) {
            // Recharge records opened from another state return to that state once, and
            // pendingIndex is cleared so the next back does not loop.
            if (loginType == 17 && pendingIndex != 0) {
                int index = pendingIndex;
                pendingIndex = 0;
                showState(index);
                return;
            }
            String mode = getIntent().getStringExtra("bycw_sdk_mode");
            // Wallet and balance modes were opened straight into these screens, so back closes the
            // activity instead of going to the account panel.
            if ("wallet".equals(mode) || "balance".equals(mode)) { finish(); return; }
            showState(6);
            return;
        }
        String mode = getIntent().getStringExtra("bycw_sdk_mode");
        if ("login".equals(mode)) {
            exitWithCancel();
        }
        else if (mode == null) {
            finish();
        }
        else {
            // In any other mode, back exits only after the dialog was shown or the SDK is logged
            // in. Otherwise the press is ignored.
            if (dialogShown || BaiYouSdk.getInstance().isLoggedIn()) exitWithCancel();
        }
    }

    @Override public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (actionContainer != null && actionContainer.getParent() == contentFrame)
            actionContainer.setLayoutParams(createDialogParams());
        if (contentView != null)
            contentView.post(() -> layoutCard(contentView));
        // The payment web view cannot be re-laid out in place. Its history is saved, the view is
        // destroyed, and the payment page is rebuilt for the new configuration.
        if (isSwitchEnabled && payResult != null) {
            if (agreementWebView != null) {
                savedState = new Bundle(); agreementWebView.saveState(savedState);
                agreementWebView.stopLoading();
                if (agreementWebView.getParent() instanceof ViewGroup)
                    ((ViewGroup) agreementWebView.getParent()).removeView(agreementWebView);
                agreementWebView.destroy(); agreementWebView = null;
            }
            showPaymentPage(payResult);
        } else if (isRefreshing && agreementWebView2 != null) {
            // the open web page is left as it is
        } else if (loginType == 6) showAccountPanel(false);
        else if (loginType == 7) showChangeNum();
        else if (loginType == 8) showAccountList();
        else if (loginType == 23) { if (isLoggedIn && selectedNotice != null) showNoticeDetail(selectedNotice); else showNotice(); }
        else if (loginType == 17) showRechargeRecords();
        else if (loginType == 18) showBalanceDetails();
        else if (loginType == 16) showPayPage();
        else if (loginType == 20) showVerifyPage(true);
        else if (loginType == 21) showBindPhone();
        else if (loginType == 22) showChangePassword();
    }

    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        // Registration happens before anything else, and onDestroy removes this entry.
        synchronized (activities) {
            activities.add(new WeakReference<>(this));
        }
        ActivityRegistry.INSTANCE.onActivityCreated();
        Window w = getWindow();
        w.setBackgroundDrawableResource(android.R.color.transparent);
        w.setLayout(-1, -1);
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Dimming is applied only when the SDK has it enabled. The window itself stays transparent
        // and full size.
        if (BaiYouSdk.getInstance().isDimBehindEnabled()) {
            w.setDimAmount(0.62f);
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        presenter = new LoginPresenter(ApiProvider.get(this));
        presenter.activity = this;
        couponStore = new ActivityLayoutHelper(this);
        // The prefill flags survive recreation so the account, phone and hint are not applied or
        // shown a second time.
        if (b != null) {
            accountPrefilled = b.getBoolean("bycw_sdk_prefill_account_applied", false);
            isLocked = b.getBoolean("bycw_sdk_prefill_phone_applied", false);
            autoFillToastShown = b.getBoolean("bycw_sdk_prefill_hint_shown", false);
        }
        buildLayout();
        String mode = getIntent().getStringExtra("bycw_sdk_mode");
        if ("pay".equals(mode)) {
            dialogShown = true;
            // With no pending request, a saved payment URL in the state bundle resumes the order
            // on the payment page. Without one, the pay callback gets FAILED and the screen
            // closes.
            payRequest = BaiYouSdk.getInstance().consumePendingPayRequest();
            if (payRequest == null) {
                if (b != null && !isBlank(b.getString("bycw_sdk_saved_pay_url"))) {
                    savedState = b.getBundle("bycw_sdk_saved_pay_web");
                    payResult = new PayResult(b.getString("bycw_sdk_saved_pay_order", ""),
                            PayResult.Status.PROCESSING, "订单已创建，等待支付",
                            b.getString("bycw_sdk_saved_pay_url", ""),
                            b.getInt("bycw_sdk_saved_pay_is_pc", 0),
                            b.getInt("bycw_sdk_saved_pay_is_pic", 0));
                    showPaymentPage(payResult);
                    String orderId = payResult.getOrderId();
                    // When no source was saved, 2 is used, the value written for requests that
                    // name a character.
                    int source = b.getInt("bycw_sdk_saved_pay_source", 2);
                    // Bumping the generation makes any poll result still arriving from the earlier
                    // instance stale. The counters restart so the resumed order is polled from a
                    // fresh count.
                    long generation = presenter.payPollGeneration += 1L;
                    presenter.payPollAttempts = 0;
                    presenter.payPollFailures = 0;
                    presenter.startPayPolling(orderId, source, generation);
                    return;
                }
                BaiYouSdk.getInstance().dispatchPay(new PayResult("", PayResult.Status.FAILED, "支付页面已关闭"));
                finish();
                return;
            }
            // A fresh pay request resets polling before the order screen is shown.
            presenter.payPollGeneration += 1L;
            presenter.payPollAttempts = 0;
            presenter.payPollFailures = 0;
            // presenter.activity was set to this above. It is read back because onDestroy clears
            // it.
            SdkActivity host = presenter.activity;
            if (host != null) host.showState(12);
            return;
        }
        if ("startup_announcement".equals(mode)) {
            dialogShown = true;
            if (presenter.activity != null) {
                presenter.startupMode = true;
                long generation = presenter.announcementGeneration += 1L;
                ((ApiClient) presenter.api).fetchAnnouncements(false,
                        new AnnouncementCallbackWrapper(new StartupCallback(presenter, generation)));
            }
            return;
        }
        if ("sub_account".equals(mode)) {
            dialogShown = true;
            presenter.setLoading(true);
            ((ApiClient) presenter.api).fetchSubAccounts(new SubAccountCallback(presenter));
            return;
        }
        if ("wallet".equals(mode)) {
            dialogShown = true;
            showState(16);
            return;
        }
        if ("balance".equals(mode)) {
            dialogShown = true;
            showState(17);
            return;
        }
        if ("agreements".equals(mode)) {
            dialogShown = true;
            showState(26);
            return;
        }
        if ("float_panel".equals(mode)) {
            dialogShown = true;
            showState(6);
            return;
        }
        if ("float_nav".equals(mode)) {
            dialogShown = true;
            finishWhenDone = true;
            handleAction(getIntent().getStringExtra("bycw_sdk_nav_name"),
                    getIntent().getStringExtra("bycw_sdk_nav_type"),
                    getIntent().getStringExtra("bycw_sdk_nav_url"),
                    getIntent().getStringExtra("bycw_sdk_nav_android_app"),
                    getIntent().getStringExtra("bycw_sdk_nav_content"));
            return;
        }
        dialogShown = false;
        SdkActivity host = presenter.activity;
        if (host != null) {
            presenter.startupMode = false;
            // The login config is reset to the presenter's settings before the remote config is
            // fetched.
            host.loginConfig = presenter.settings;
            presenter.setLoading(true);
            ((ApiClient) presenter.api).fetchLoginConfig(new LoginCallback(presenter));
        }
    }

    @Override public final void onDestroy() {
        // Result callbacks go out only on a real finish, never on a configuration change, so a
        // rotation does not report a cancel.
        if (isFinishing() && !isChangingConfigurations()) {
            String mode = getIntent().getStringExtra("bycw_sdk_mode");
            if ("login".equals(mode) || "sub_account".equals(mode) || mode == null) {
                BaiYouSdk.getInstance().dispatchLoginCancel();
            } else if ("pay".equals(mode)) {
                BaiYouSdk.getInstance().dispatchPay(
                        new PayResult("", PayResult.Status.CANCELLED, "已取消支付"));
            } else if ("startup_announcement".equals(mode)) {
                BaiYouSdk.getInstance().dispatchStartupAnnouncementFinished();
            }
        }
        // On a configuration change the payment web view's history is kept in savedState before
        // the view is destroyed. On a real close it is blanked and the poll timing resets.
        if (isChangingConfigurations()) {
            if (agreementWebView != null) {
                savedState = new Bundle(); agreementWebView.saveState(savedState);
                agreementWebView.stopLoading();
                if (agreementWebView.getParent() instanceof ViewGroup)
                    ((ViewGroup) agreementWebView.getParent()).removeView(agreementWebView);
                agreementWebView.destroy(); agreementWebView = null;
            }
        } else if (agreementWebView != null) {
            agreementWebView.stopLoading();
            agreementWebView.loadUrl("about:blank");
            if (agreementWebView.getParent() instanceof ViewGroup)
                ((ViewGroup) agreementWebView.getParent()).removeView(agreementWebView);
            agreementWebView.destroy(); agreementWebView = null;
            isPaid = false; pollStartTime = 0;
        }
        releaseWebView();
        if (payWebView != null) {
            payWebView.stopLoading();
            payWebView.loadUrl("about:blank");
            if (payWebView.getParent() instanceof ViewGroup)
                ((ViewGroup) payWebView.getParent()).removeView(payWebView);
            payWebView.destroy(); payWebView = null;
        }
        pendingBitmap = null;
        closeOverlay(null);
        mainHandler.removeCallbacksAndMessages(null);
        // Every generation counter is bumped so that callbacks from requests still in flight see a
        // stale generation and do nothing. Loading flags are cleared so a new instance can start
        // them again.
        if (presenter != null) {
            // detach from the activity and invalidate every pending request
            presenter.activity = null;
            presenter.loginGeneration += 1L;
            presenter.smsGeneration += 1L;
            presenter.subAccountGeneration += 1L;
            presenter.walletGeneration += 1L;
            presenter.rechargeGeneration += 1L;
            presenter.balanceGeneration += 1L;
            presenter.payPollGeneration += 1L;
            presenter.walletLoading = false;
            presenter.rechargeLoading = false;
            presenter.balanceLoading = false;
            presenter.couponLoading = false;
            presenter.channelLoading = false;
            presenter.orderLoading = false;
            presenter.announcementGeneration += 1L;
            presenter.announcements = Collections.EMPTY_LIST;
            presenter.announcementIndex = 0;
            presenter.startupMode = false;
            presenter.countdownRunning = false;
            presenter.countdownGeneration++;
            presenter.bindingPhone = false;
            presenter.changingPassword = false;
            presenter.verifyingIdentity = false;
            presenter.recoveringChannel = false;
            presenter.formGeneration++;
            presenter.scheduler.handler.removeCallbacksAndMessages(null);
        }
        ActivityRegistry.INSTANCE.onActivityDestroyed();
        synchronized (activities) {
            // The walk runs backwards so removals do not skip entries. Cleared references are
            // pruned as well as this instance.
            for (int i = activities.size() - 1; i >= 0; i--) {
                SdkActivity a = activities.get(i).get();
                if (a == null || a == this) activities.remove(i);
            }
        }
        super.onDestroy();
    }

    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45324) {
            // The bitmap is taken and cleared first, so a repeated permission callback cannot save
            // it twice.
            Bitmap bitmap = pendingBitmap;
            pendingBitmap = null;
            if (bitmap != null) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveBitmapToGallery(bitmap);
                } else {
                    showErrorToast("需要存储权限才能保存图片");
                }
            }
        }
    }

    @Override public final void onSaveInstanceState(Bundle o) {
        super.onSaveInstanceState(o);
        o.putBoolean("bycw_sdk_prefill_account_applied", accountPrefilled);
        o.putBoolean("bycw_sdk_prefill_phone_applied", isLocked);
        o.putBoolean("bycw_sdk_prefill_hint_shown", autoFillToastShown);
        if (payResult != null) {
            o.putString("bycw_sdk_saved_pay_order", payResult.getOrderId());
            o.putString("bycw_sdk_saved_pay_url", payResult.getPaymentUrl());
            o.putInt("bycw_sdk_saved_pay_is_pc", payResult.getIsPc());
            o.putInt("bycw_sdk_saved_pay_is_pic", payResult.getIsPic());
            // 2 when the request names a character, 3 otherwise
            int source = payRequest != null && payRequest.getCharId() != null
                    && payRequest.getCharId().trim().length() != 0
                    ? 2 : 3;
            o.putInt("bycw_sdk_saved_pay_source", source);
        }
        // The web view's history is saved under the key that onCreate reads back into savedState.
        if (agreementWebView != null) {
            Bundle ws = new Bundle(); agreementWebView.saveState(ws);
            o.putBundle("bycw_sdk_saved_pay_web", ws);
        }
    }

    public static void launch(Activity activity, String mode) {
        // Launching does nothing when the calling activity is not alive.
        if (!isActivityAlive(activity)) {
            return;
        }
        activity.startActivity(new Intent(activity, SdkActivity.class).putExtra("bycw_sdk_mode", mode));
    }

}
