package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.CouponUse;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.R;

import auth.BoxAppLocator;
import core.AccountLoginCallback;
import core.DialogHelper;
import core.LoginCallback;
import core.LoginPresenter;
import core.RealNameCallback;
import core.RealNameStatusCallback;
import core.RestoreCallback;
import core.ScreenUtil;
import core.SmsCodeCallback;
import core.SubAccountCallback;
import image.ImageLoader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import model.AccountInfo;
import model.LoginResultInfo;
import model.PlatformAccount;
import model.RealNameInfo;
import network.AccountApi;
import network.ApiClient;

/**
 * SDK 内嵌 UI 主壳。
 */
public final class SdkActivity extends Activity {

    /** 预设充值金额（分） */
    public static final int[] PRESET_AMOUNT_FEN = {600, 3000, 6800, 9800, 19800, 32800, 64800};
    public static final int COLOR_ORANGE = Color.rgb(230, 110, 20);

    public boolean balanceRequested;
    public boolean agreementFlag;
    public boolean isLoadingAgreement;
    public boolean busyLogin;
    public List channelList;
    public PaymentChannel selectedChannel;
    public long lastSchemePromptTime;
    public List coupons;
    public boolean schemePromptShowing;
    public boolean couponsLoaded;
    public boolean isRefreshing;
    public WebView agreementWebView;
    public boolean isSmsSent;
    public TextView titleText;
    public LoginPresenter presenter;
    public FrameLayout rootFrame;
    public FrameLayout dialogFrame;
    public TextView subtitleText;
    public int currentPage;
    public LinearLayout contentLayout;
    public LinearLayout listLayout;
    public LinearLayout bodyLayout;
    /** 当前下单请求 */
    public PayRequest payRequest;
    public ImageView avatarView;
    public TextView accountLabel;
    public PlatformAccount selectedAccount;
    public boolean loginResultShowing;
    public RealNameInfo accountStore;
    public boolean aboutRequested;
    public boolean busySubAccount;
    public long amountCents;
    public boolean pendingClose;
    public AccountInfo balance;
    public ArrayList accountList;
    public final ArrayList listeners = new ArrayList<>();
    public int selectedAmountIndex = -1;                           //当前选中的预设金额下标
    public final ArrayList selectedCoupons = new ArrayList<>();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean boxAuthPending = false;

    public final void sendSmsCode(EditText inputView, View controlsView) {
        LoginPresenter presenter = this.presenter;
        String phoneInput = inputView.getText().toString().trim();
        // Only the length is checked here; any 11-character input is sent.
        if (phoneInput != null && phoneInput.length() == 11) {
            presenter.setLoading(true);
            ApiClient apiClient = presenter.apiClient;
            SmsCodeCallback callback = new SmsCodeCallback(presenter);
            ((AccountApi) apiClient).sendSmsCode(phoneInput, callback);
            return;
        }
        presenter.showError("请输入正确的手机号");
    }

    public final void showVerifyPage(boolean register) {
        View page = register ? addContent(R.layout.bycw_sdk_fragment_verify)
                : inflateFragment(R.layout.bycw_sdk_fragment_verify);
        EditText nameInput = (EditText) page.findViewById(R.id.bycw_sdk_edtName);
        EditText idInput = (EditText) page.findViewById(R.id.bycw_sdk_edtIDCard);
        View pwdLayout = page.findViewById(R.id.bycw_sdk_linPsd);
        TextView tipTitle = (TextView) page.findViewById(R.id.bycw_sdk_tvText);
        TextView tipSubtitle = (TextView) page.findViewById(R.id.bycw_sdk_tvText1);
        TextView confirmButton = (TextView) page.findViewById(R.id.bycw_sdk_tvSubmit);
        // Only the register path can show the read-only verified state; the other path always
        // shows an editable form.
        boolean verified = register && accountStore != null && accountStore.verified;

        page.findViewById(R.id.bycw_sdk_ivBack).setOnClickListener(
                view -> showState(register ? 6 : 3));
        tipTitle.setText(verified ? "当前账号已完成实名认证。" :
                "根据国家新闻出版署相关规定，登录游戏前需完成实名认证。");
        if (verified) {
            tipSubtitle.setVisibility(View.GONE);
        } else {
            tipSubtitle.setVisibility(View.VISIBLE);
            tipSubtitle.setText("请如实填写信息，认证后不可随意修改。");
        }
        pwdLayout.setVisibility(View.GONE);

        if (register && accountStore == null) {
            // 实名状态尚未读取，先禁用输入并向后台查询
            nameInput.setEnabled(false);
            idInput.setEnabled(false);
            nameInput.setHint("正在读取实名状态");
            idInput.setHint("正在读取实名状态");
            confirmButton.setVisibility(View.GONE);
            LoginPresenter presenter = this.presenter;
            // This guard prevents a second status query when the page is rebuilt while one is
            // pending. That call returns with the inputs still disabled.
            if (presenter.realNameQuerying) {
                return;
            }
            presenter.realNameQuerying = true;
            presenter.setLoading(true);
            ApiClient apiClient = presenter.apiClient;
            RealNameStatusCallback callback = new RealNameStatusCallback(presenter);
            ((AccountApi) apiClient).queryRealNameStatus(callback);
            return;
        }
        if (verified) {
            nameInput.setText(accountStore.realName);
            idInput.setText(accountStore.idCard);
            nameInput.setEnabled(false);
            idInput.setEnabled(false);
            confirmButton.setVisibility(View.GONE);
            return;
        }
        nameInput.setEnabled(true);
        idInput.setEnabled(true);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText("立即认证");
        confirmButton.setOnClickListener(view -> submitRealName(nameInput, idInput, view));
    }

    public final void setMaskVisible(boolean visible) {
        if (dialogFrame != null) {
            dialogFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Content is dimmed to 72% while the overlay is shown. rootFrame must be non-null, but
        // dialogFrame may be null.
        rootFrame.setAlpha(visible ? 0.72f : 1f);
    }

    public final void refreshCoupons() {
        // Matching runs once per load, and only after both the pay request and the fetched coupon
        // list exist.
        if (couponsLoaded || payRequest == null || coupons == null) {
            return;
        }
        // An empty fetched list while the request still names coupons counts as not yet loaded.
        // Returning here keeps couponsLoaded false, so a later call can still match.
        if (coupons.isEmpty() && !payRequest.getCoupons().isEmpty()) {
            return;
        }
        couponsLoaded = true;
        selectedCoupons.clear();
        // Selected coupons follow the request's order. A use with a null or unmatched recordId, or
        // an excluded coupon, is dropped.
        for (CouponUse use : payRequest.getCoupons()) {
            String recordId = use.recordId;
            CouponInfo hit = null;
            if (recordId != null && coupons != null) {
                for (Object candidate : coupons) {
                    CouponInfo item = (CouponInfo) candidate;
                    if (recordId.equals(item.recordId)) {
                        hit = item;
                        break;
                    }
                }
            }
            if (hit != null && !isCouponExcluded(hit)) {
                selectedCoupons.add(hit);
            }
        }
        filterSelectedCoupons();
    }

    public final void centerWithAspect(View view) {
        int[] size = computeDialogSize();
        int width = size[0];
        int height = size[1];
        int[] fitted;
        if (width > 0 && height > 0) {
            // 按 3:4 比例收缩到可用区域内
            int scaledWidth = Math.round(height * 0.75f);
            if (scaledWidth > width) {
                height = Math.round(width / 0.75f);
            } else {
                width = scaledWidth;
            }
            // Each side is at least 1 px even after rounding.
            fitted = new int[]{Math.max(1, width), Math.max(1, height)};
        } else {
            // A non-positive available size collapses to 1x1 instead of a zero or negative layout.
            fitted = new int[]{1, 1};
        }
        int fittedWidth = fitted[0];
        int fittedHeight = fitted[1];
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            lp.width = fittedWidth;
            lp.height = fittedHeight;
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        } else {
            // Params that are not FrameLayout params, including null, are replaced with new
            // centered ones.
            lp = new FrameLayout.LayoutParams(fittedWidth, fittedHeight, Gravity.CENTER);
        }
        view.setLayoutParams(lp);
        view.setClipToOutline(true);
    }

    public final void showErrorToast(String message) {
        // Every busy flag is cleared so a failed action cannot leave later buttons blocked. A null
        // or empty message falls back to a generic text.
        aboutRequested = false;
        balanceRequested = false;
        agreementFlag = false;
        isLoadingAgreement = false;
        isSmsSent = false;
        busyLogin = false;
        busySubAccount = false;
        Toast.makeText(this, message == null || message.length() == 0 ? "操作失败" : message,
                Toast.LENGTH_LONG).show();
    }

    public final void submitSmsLogin(CheckBox agreementCheckView, EditText inputView, EditText codeView, View controlsView) {
        if (!agreementCheckView.isChecked()) {
            showErrorToast("请先阅读用户协议与隐私政策");
            return;
        }
        LoginPresenter presenter = this.presenter;
        String phoneInput = inputView.getText().toString().trim();
        String phoneCode = codeView.getText().toString().trim();
        // The phone number must be exactly 11 characters and the code at least 4.
        if (phoneInput != null && phoneCode != null && phoneInput.length() == 11 && phoneCode.length() >= 4) {
            presenter.setLoading(true);
            ApiClient apiClient = presenter.apiClient;
            LoginCallback callback = new LoginCallback(presenter);
            ((AccountApi) apiClient).smsLogin(phoneInput, phoneCode, callback);
            return;
        }
        presenter.showError("请输入正确的手机号和验证码");
    }

    public final View inflateFragment(int layoutId) {
        ViewGroup container = (FrameLayout) inflatePage(R.layout.bycw_sdk_activity_login)
                .findViewById(R.id.bycw_sdk_frame_content);
        View page = LayoutInflater.from(this).inflate(layoutId, container, false);
        // Pages are made clickable so touches are consumed and do not fall through to views
        // underneath; the login result page is the exception.
        if (layoutId != R.layout.bycw_sdk_fragment_loginresult) {
            page.setClickable(true);
        }
        if (layoutId == R.layout.bycw_sdk_fragment_small || layoutId == R.layout.bycw_sdk_fragment_addnumlogin) {
            container.addView(page, new FrameLayout.LayoutParams(ScreenUtil.w(this, 355, 16), -2, Gravity.CENTER));
            return page;
        }
        if (layoutId == R.layout.bycw_sdk_fragment_loginresult) {
            container.addView(page, new FrameLayout.LayoutParams(-1, -1));
            return page;
        }
        container.addView(page, new FrameLayout.LayoutParams(ScreenUtil.w(this, 420, 16), -2, Gravity.CENTER));
        return page;
    }

    public final void releaseWebView() {
        isRefreshing = false;
        if (agreementWebView == null) {
            return;
        }
        WebView webView = agreementWebView;
        // The order here is: stop loading, blank the page, detach from the parent, and only then
        // destroy. A WebView must be removed from its parent before destroy. The field is nulled
        // so a repeat call returns early.
        webView.stopLoading();
        webView.loadUrl("about:blank");
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        agreementWebView = null;
    }

    public final void submitAccountLogin(CheckBox agreementCheckView, EditText inputView, EditText codeView, View controlsView) {
        if (!agreementCheckView.isChecked()) {
            showErrorToast("请先阅读用户协议与隐私政策");
            return;
        }
        LoginPresenter presenter = this.presenter;
        String account = inputView.getText().toString().trim();
        String password = codeView.getText().toString().trim();
        // Both fields are trimmed first, so surrounding spaces do not count toward the 6-character
        // password minimum.
        if (account != null && password != null && account.length() != 0 && password.length() >= 6) {
            presenter.setLoading(true);
            ApiClient apiClient = presenter.apiClient;
            AccountLoginCallback callback = new AccountLoginCallback(presenter, account, password);
            ((AccountApi) apiClient).accountLogin(account, password, callback);
            return;
        }
        presenter.showError("请输入账号和至少 6 位密码");
    }

    public final void submitRecharge(EditText amountInput, View controlsView) {
        String input = amountInput.getText().toString().trim();
        long amountFen;
        try {
            if (input.length() <= 0) {
                int index = selectedAmountIndex;
                // A blank input falls back to the preset list only when an index in range has been
                // picked; the initial -1 means nothing is selected.
                if (index < 0 || index >= PRESET_AMOUNT_FEN.length) {
                    showErrorToast("请选择或输入充值金额");
                    return;
                }
                amountFen = PRESET_AMOUNT_FEN[index];
            } else {
                // 元转分，保留两位小数
                amountFen = new BigDecimal(input).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
            }
        } catch (NumberFormatException | ArithmeticException error) {
            showErrorToast("请输入正确的充值金额");
            return;
        }
        // The minimum applies to both preset and typed amounts. For example, "0.99" becomes 99 fen
        // and is rejected.
        if (amountFen < 100L) {
            showErrorToast("最低充值 1 元");
            return;
        }
        if (selectedChannel == null) {
            showErrorToast("请选择充值金额和支付方式");
            return;
        }
        amountCents = amountFen;
        PayRequest request = new PayRequest.Builder().productName("平台币充值").amountFen(amountCents).build();
        presenter.startPay(request, selectedChannel);
    }

    public final void launchBoxApp(CheckBox agreementCheckView, View controlsView) {
        if (!agreementCheckView.isChecked()) {
            showErrorToast("请先阅读用户协议与隐私政策");
            return;
        }
        if (boxAuthPending) {
            return;
        }
        Intent explicit = BoxAppLocator.findExplicitTarget((Activity) this);
        if (explicit == null) {
            Intent installed = BoxAppLocator.findIntentTarget(this);
            ComponentName target = installed == null ? null : installed.getComponent();
            if (target != null) {
                explicit = new Intent("com.dalrenex.app.action.BOX_AUTH");
                explicit.setComponent(target);
                // This builds an explicit intent to the resolved component and copies its flags
                // without FLAG_ACTIVITY_NEW_TASK. With that flag, startActivityForResult would get
                // an immediate cancel result instead of the real one.
                explicit.setFlags(installed.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (explicit == null) {
            showErrorToast("未检测到星河盒子 App，请改用其它方式登录");
            return;
        }
        try {
            // 防止重复拉起授权页
            boxAuthPending = true;
            startActivityForResult(explicit, 45325);
        } catch (Exception error) {
            boxAuthPending = false;
            showErrorToast("无法打开星河盒子 App，请改用其它方式登录");
        }
    }

    public final void confirmSchemeLaunch(String url) {
        long now = SystemClock.elapsedRealtime();
        // 弹窗显示中或 2 秒内重复触发时忽略
        if (!schemePromptShowing && now - lastSchemePromptTime >= 2000L) {
            lastSchemePromptTime = now;
            schemePromptShowing = true;
            Log.i("BycwPay", "prompt scheme launch");
            DialogHelper.showConfirm(this, "提示",
                    "即将打开微信/支付宝完成支付，是否继续？",
                    "继续", () -> schemePromptShowing = false, () -> openPayScheme(url));
            return;
        }
        Log.i("BycwPay", "ignore scheme prompt (showing/debounce)");
    }

    public final void openCustomerServiceLink(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        // Failing to open the link externally, for example when no app handles it, only shows a
        // toast.
        if (shouldOpenExternally(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception error) {
                showErrorToast("无法打开客服链接");
            }
            return;
        }
        openLinkInApp(url);
    }

    public final void submitRealName(EditText nameView, EditText idView, View controlsView) {
        LoginPresenter presenter = this.presenter;
        String realName = nameView.getText().toString().trim();
        String idCard = idView.getText().toString().trim();
        // Only lengths are checked: a name of at least 2 characters and an ID number of at least
        // 15.
        if (realName != null && idCard != null && realName.length() >= 2 && idCard.length() >= 15) {
            presenter.setLoading(true);
            ApiClient apiClient = presenter.apiClient;
            RealNameCallback callback = new RealNameCallback(presenter);
            ((AccountApi) apiClient).submitRealName(realName, idCard, callback);
            return;
        }
        presenter.showError("请完整填写实名认证信息");
    }

    public final void finishAll() {
        String sdkMode = getIntent().getStringExtra("bycw_sdk_mode");
        // A missing mode counts as login, so an activity launched without the extra still reports
        // a login cancel.
        if ("login".equals(sdkMode) || "sub_account".equals(sdkMode) || sdkMode == null) {
            BaiYouSdk.getInstance().dispatchLoginCancel();
        }
        if ("pay".equals(sdkMode)) {
            // 作废当前轮询并重置计数
            LoginPresenter presenter = this.presenter;
            presenter.pollGeneration += 1L;
            presenter.pollAttempts = 0;
            presenter.pollFailures = 0;
            BaiYouSdk.getInstance().dispatchPay(new PayResult(
                    "", PayResult.Status.CANCELLED, "已取消支付"));
        }
        finish();
    }

    public final void confirmRecoverSubAccount(PlatformAccount account) {
        // The dialog gets no cancel action; only confirming leads to the recovery.
        DialogHelper.showConfirm(this, "取回小号", "确认取回“" + account.name + "”吗？",
                "取回", null, () -> onRecoverConfirmed(account));
    }

    public final void recoverSmallAccount(PlatformAccount account) {
        LoginPresenter presenter = this.presenter;
        String accountId = account.id;
        presenter.setLoading(true);
        ApiClient apiClient = presenter.apiClient;
        RestoreCallback callback = new RestoreCallback(presenter, "小号已恢复");
        ((AccountApi) apiClient).restoreSubAccount(accountId, callback);
    }

    public final void createSubAccount(EditText nameInput, View confirmButton) {
        LoginPresenter presenter = this.presenter;
        String subAccount = nameInput.getText().toString().trim();
        if (subAccount != null && subAccount.length() >= 2) {
            presenter.setLoading(true);
            ApiClient apiClient = presenter.apiClient;
            SubAccountCallback callback = new SubAccountCallback(presenter);
            ((AccountApi) apiClient).createSubAccount(subAccount, callback);
            return;
        }
        presenter.showError("小号名称至少 2 个字符");
    }

    public final void populateChannels(HorizontalScrollView scrollView, LinearLayout container, boolean disabled) {
        container.removeAllViews();
        int size = channelList.size();
        if (size == 0) {
            return;
        }
        // The 10 dp gap is converted to px. At density 3 with width 1080 and 6 channels, gap = 30
        // and four items are sized to fit. itemWidth = max(192, (1080 - 90) / 4 = 247) = 247, and
        // the rest scroll.
        int gap = Math.round(getResources().getDisplayMetrics().density * 10.0f);
        int width = scrollView.getWidth();
        // Before layout the width is 0, so the container is left empty.
        if (width <= 0) {
            return;
        }
        // 一屏最多排 4 个支付方式
        int visibleCount = 4;
        if (size <= 4) {
            visibleCount = size;
        }
        int itemWidth = Math.max(Math.round(getResources().getDisplayMetrics().density * 64.0f),
                (width - Math.max(visibleCount - 1, 0) * gap) / visibleCount);
        for (int i = 0; i < size; i++) {
            PaymentChannel channel = (PaymentChannel) channelList.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -2);
            if (i > 0) {
                params.setMarginStart(gap);
            }
            View item = LayoutInflater.from(this).inflate(R.layout.bycw_sdk_item_payway, container, false);
            ((TextView) item.findViewById(R.id.bycw_sdk_tvPayName)).setText(channel.label());
            ImageView icon = (ImageView) item.findViewById(R.id.bycw_sdk_payIcon);
            if (icon != null) {
                icon.setBackground(null);
                icon.setPadding(0, 0, 0, 0);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                icon.setCropToPadding(false);
                String coinUrl = channel.coinUrl;
                // A null or blank coinUrl hides the icon instead of loading it.
                String iconUrl = coinUrl == null ? "" : coinUrl.trim();
                if (iconUrl.length() > 0) {
                    icon.setVisibility(View.VISIBLE);
                    ImageLoader.load(icon, iconUrl, null);
                } else {
                    icon.setImageDrawable(null);
                    icon.setVisibility(View.GONE);
                }
            }
            bindChannelItem(item, channel);
            // Disabled items stay visible at half alpha but get no click listener, so the
            // selection cannot change.
            if (!disabled) {
                item.setOnClickListener(view -> {
                    selectedChannel = channel;
                    refreshChannelSelection(container);
                });
            }
            item.setTag(channel);
            item.setAlpha(disabled ? 0.5f : 1.0f);
            container.addView(item, params);
        }
        scrollToSelectedChannel(scrollView);
    }

    public final void showLoginResult(PlatformAccount account, LoginResultInfo loginInfo) {
        View page = inflateFragment(R.layout.bycw_sdk_fragment_loginresult);
        this.loginResultShowing = true;
        this.selectedAccount = account;
        this.avatarView = (ImageView) page.findViewById(R.id.bycw_sdk_head);
        this.accountLabel = (TextView) page.findViewById(R.id.bycw_sdk_tvName);
        updateAccountDisplay();
        ((TextView) page.findViewById(R.id.bycw_sdk_tip)).setText("登录中...");
        page.findViewById(R.id.bycw_sdk_tvSwitch).setOnClickListener(view -> {
            // This clears every pending task on mainHandler, which includes the delayed login
            // posted below.
            mainHandler.removeCallbacksAndMessages(null);
            showState(10);
        });
        // Login continues automatically after 800 ms unless the switch button is tapped first.
        mainHandler.postDelayed(() -> start(account, loginInfo), 800L);
    }
}
