package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.R;

import config.StepFlags;
import core.AccountLoginCallback;
import core.ActivityCallback;
import core.ChannelCallback;
import core.DiscountState;
import core.FormState;
import core.LoginPresenter;
import core.PayStepResolver;
import core.PaymentBreakdown;
import core.RoleCallback;
import core.ScreenUtil;
import device.BoxAppLocator;
import model.AccountInfo2;
import model.RoleInfo;
import model.SdkSettings;
import net.AccountApi;
import net.ApiClient;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * SDK 主界面：登录、支付确认、角色信息等页面都在此 Activity 内按页面状态切换。
 */
public final class SdkActivity extends Activity {
    /** 主色调 */
    public static final int accentColor = Color.rgb(230, 110, 20);
    public boolean accountLoading;
    public boolean accountLoaded;
    public List giftList;
    public boolean giftLoading;
    public boolean giftHasMore;
    public boolean switchRedirectPending;
    public List recordList;
    public boolean recordLoading;
    public boolean recordHasMore;
    public List noticeList;
    public boolean noticeLoading;
    public boolean isSwitchEnabled;
    public boolean noticeHasMore;
    public WebView agreementWebView2;
    public List channelList;
    public Bundle savedState;
    public PaymentChannel selectedChannel;
    public long agreementFlag;
    public List couponList;
    public boolean isRefreshing;
    public WebView payWebView;
    public boolean extraWebViewShown;
    public boolean couponLoading;
    public WebView extraWebView;
    public boolean couponHasMore;
    public boolean buyCoinEnabled;
    public TextView retryText;
    public boolean balanceEnabled;
    /**
     * Holds the payable amount of the current order in cents. It is set by the pay page and by
     * refreshPayPanel.
     */
    public long lastBackPressTime;
    /**
     * Deadline of the code-resend countdown on SystemClock.elapsedRealtime(), in milliseconds. It
     * is 0 once the countdown has run out.
     */
    public long elapsedTime;
    /**
     * Last payable state passed to updatePayableState.
     */
    public boolean isTimeout;
    public boolean couponsRequested;
    public TextView amountLabel;
    public Button confirmButton;
    public TextView discountView;
    public TextView agreementText;
    public LoginPresenter presenter;
    public int pendingStep;
    public FrameLayout contentFrame;
    public LinearLayout couponBar;
    /**
     * The step currently shown. For step 1 it holds the resolved step.
     */
    public int loginType;
    public FrameLayout rootFrame;
    public TextView couponCountView;
    public int sceneIndex;
    public TextView couponContainer;
    /** 当前页面的容器 */
    public LinearLayout actionContainer;
    public LinearLayout channelLayout;
    public LinearLayout contentLayout;
    public LinearLayout footerLayout;
    /** 标题文本视图 */
    public TextView titleView;
    public PayRequest payRequest;
    public List subAccounts;
    public long amountCents;
    public AccountInfo2 balance;
    public ArrayList balanceItems;
    public List detailList;
    public final ArrayList listeners = new ArrayList<>();
    public final FormState dialogHelper = new FormState();
    public String giftTabTitle = "礼包";
    public String couponStatus = "未使用";
    public SdkSettings loginConfig = new SdkSettings(true, false, false, false, false, false, "", "", 0);
    public String coinRecordTab = "平台币流水";
    public int selectedIndex = -1;
    public final ArrayList selectedCoupons = new ArrayList<>();
    public final DiscountState floatingParamsFactory = new DiscountState();
    public final DiscountState detailParamsFactory = new DiscountState();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String sendCodeText = "获取验证码";
    public final ActivityCallback activityCallback = new ActivityCallback(this);

    /**
     * Replaces the whole page. It clears the old container references and destroys payWebView
     * before rootFrame is emptied, so no old view stays attached.
     */
    public final View inflatePage(int layoutRes) {
        if (actionContainer != null) {
            contentFrame.removeView(actionContainer);
            actionContainer = null;
            contentLayout = null;
            titleView = null;
        }
        // The WebView is stopped, blanked and detached from its parent before destroy().
        if (payWebView != null) {
            payWebView.stopLoading();
            payWebView.loadUrl("about:blank");
            WebView oldView = payWebView;
            if (oldView.getParent() instanceof ViewGroup) {
                ((ViewGroup) oldView.getParent()).removeView(oldView);
            }
            oldView.destroy();
            payWebView = null;
        }
        rootFrame.removeAllViews();

        rootFrame.setBackgroundColor(Color.TRANSPARENT);
        rootFrame.setVisibility(View.VISIBLE);

        // Inflated with attachToRoot false so rootFrame supplies the layout params, then added
        // once with MATCH_PARENT.
        View pageView = LayoutInflater.from(this).inflate(layoutRes, rootFrame, false);
        rootFrame.addView(pageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        bindBackClose(pageView);
        return pageView;
    }

    public final LinearLayout createRow() {
        LinearLayout row = createRowLayout();
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is 12dp on the sides and 10dp top and bottom. At density 2.0 that is 24 px and
        // 20 px.
        row.setPadding(Math.round(getResources().getDisplayMetrics().density * 12.0F),
                Math.round(getResources().getDisplayMetrics().density * 10.0F),
                Math.round(getResources().getDisplayMetrics().density * 12.0F),
                Math.round(getResources().getDisplayMetrics().density * 10.0F));
        row.setBackground(ScreenUtil.roundRect(ScreenUtil.CARD_BG, 4f, this));
        return row;
    }

    /**
     * Blocks login until the agreement box is checked. It then needs a non-empty account and a
     * password of at least 4 characters, both measured after trimming, so surrounding spaces count
     * toward neither.
     */
    public final void submitLogin(CheckBox agreeBox, EditText accountInput, EditText passwordInput, View button) {
        if (!agreeBox.isChecked()) {
            showErrorToast("请先阅读用户协议与隐私政策");
            return;
        }
        LoginPresenter presenter = this.presenter;
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (account != null && password != null && account.length() != 0 && password.length() >= 4) {
            presenter.showLoading(true);
            AccountApi api = presenter.api;
            AccountLoginCallback callback = new AccountLoginCallback(presenter, account, password);
            ((ApiClient) api).login(account, password, callback);
            return;
        }
        presenter.showError("请输入正确的账号和密码");
    }

    public final void showVerifyDialog() {
        Dialog dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.bycw_sdk_dialog_verify, null, false);
        view.findViewById(R.id.bycw_sdk_tv3).setOnClickListener(v -> {
            dialog.dismiss();
            presenter.onVerifyConfirmed();
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.55f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Back and outside taps do not close the dialog. Only bycw_sdk_tv3 closes it, and it also
        // calls presenter.onVerifyConfirmed().
        dialog.setCancelable(false);
        dialog.show();
        // The width is set after show(), once the dialog window exists and holds its content.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ScreenUtil.dialogWidth(this, 262, 24), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Both wrapper layouts must contain bycw_sdk_frame_content. Otherwise findViewById returns
     * null and addView fails.
     */
    public final View addContent(int layoutRes) {
        FrameLayout container = inflatePage(getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? R.layout.bycw_sdk_activity_weal_land : R.layout.bycw_sdk_activity_weal)
                .findViewById(R.id.bycw_sdk_frame_content);
        View view = LayoutInflater.from(this).inflate(layoutRes, container, false);
        container.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * 弹窗尺寸：宽最多 420dp、高最多 680dp，并扣除安全区域与边距，至少为 1dp，居中显示。
     */
    public final FrameLayout.LayoutParams createDialogParams() {
        // For example, at density 2 on a 1080x1920 px screen with no insets, the width is min(840,
        // 1080 - 48) = 840 and the height is min(1360, 1920 - 96) = 1360.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int[] safeInsets = getSafeInsets();

        // The 1dp floor keeps both sizes positive when the margins exceed a small screen.
        int minSize = Math.round(getResources().getDisplayMetrics().density * 1.0F);

        final int maxDialogWidth = Math.round(getResources().getDisplayMetrics().density * 420.0F);
        int availableWidth = (screenWidth - safeInsets[0] - safeInsets[1])
                - Math.round(getResources().getDisplayMetrics().density * 24.0F);
        int dialogWidth = Math.max(minSize, Math.min(maxDialogWidth, availableWidth));
        final int maxDialogHeight = Math.round(getResources().getDisplayMetrics().density * 680.0F);
        // Only the width subtracts safeInsets. The height subtracts just the 48dp margin.
        int availableHeight = screenHeight - Math.round(getResources().getDisplayMetrics().density * 48.0F);
        int dialogHeight = Math.max(minSize, Math.min(maxDialogHeight, availableHeight));

        return new FrameLayout.LayoutParams(dialogWidth, dialogHeight, Gravity.CENTER);
    }

    public final void showState(int step) {
        // Step 0, and any step not handled below, shows the same error and closes the activity.
        if (step == 0) {
            showErrorToast("页面状态无效");
            finish();
            return;
        }
        // Entering page 21 records the page shown before it in sceneIndex. If that page was 21
        // itself, the earlier value is kept.
        if (step == 21) {
            if (loginType != 21) {
                sceneIndex = loginType;
            }
        }
        // This teardown runs at most once per setting, since the flag is cleared below for every
        // step.
        if (isSwitchEnabled) {
            presenter.generation += 1L;
            presenter.checkCount = 0;
            presenter.checkStep = 0;
            if (agreementWebView2 != null && agreementWebView2 != null) {
                agreementWebView2.stopLoading();
                agreementWebView2.loadUrl("about:blank");
                WebView oldView = agreementWebView2;
                if (oldView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) oldView.getParent()).removeView(oldView);
                }
                oldView.destroy();
                agreementWebView2 = null;
                isRefreshing = false;
                agreementFlag = 0;
            }
        }
        // extraWebView is released only when it is both present and marked as shown.
        if (extraWebViewShown && extraWebView != null) {
            releaseWebView();
        }
        isSwitchEnabled = false;
        savedState = null;
        // 从小号列表返回时，若有待处理的跳转则改回第 7 页
        if (step == 10 && switchRedirectPending) {
            switchRedirectPending = false;
            step = 7;
        } else if (step != 10 && step != 7 && step != 8) {
            switchRedirectPending = false;
        }
        // Pages 7 and 8 set loginType and return before step 1 is resolved.
        if (step == 7) {
            loginType = step;
            showChangeNum();
            return;
        }
        if (step == 8) {
            loginType = step;
            showSubAccountEdit();
            return;
        }
        // Step 1 is not a page. It is resolved into a real step, and a result of 0 falls back to
        // 2, so loginType never holds 1.
        if (step == 1) {
            step = PayStepResolver.resolve(loginConfig, StepFlags.current,
                    BoxAppLocator.find(this) != null);
            if (step == 0) {
                step = 2;
            }
        }
        loginType = step;
        if (step == 2) {
            showFastLogin();
            return;
        }
        if (step == 3) {
            showUserLogin();
            return;
        }
        if (step == 4) {
            showPhoneLogin();
            return;
        }
        if (step == 5) {
            showRegister();
            return;
        }
        if (step == 9) {
            showVerifyPage(false);
            return;
        }
        if (step == 10) {
            showSmallList();
            return;
        }
        if (step == 11) {
            showAddNumLogin();
            return;
        }
        if (step == 21) {
            showBindPhone();
            return;
        }
        if (step == 22) {
            showChangePassword();
            return;
        }
        if (step == 23) {
            showNotice();
            return;
        }
        if (step == 17) {
            showRechargeRecords();
            return;
        }
        if (step == 18) {
            showBalanceDetails();
            return;
        }
        if (step == 16) {
            showPayPage();
            return;
        }
        if (step == 6) {
            showAccountPanel(true);
            return;
        }
        if (step == 26) {
            showAgreement();
            return;
        }
        if (step == 15) {
            showGiftCode();
            return;
        }
        if (step == 12) {
            buildPage();
            titleView.setText("确认订单");
            // Drops references to the previous page's views, so refreshPayPanel skips them until
            // this build creates new ones.
            amountLabel = null;
            confirmButton = null;
            discountView = null;
            agreementText = null;
            floatingParamsFactory.labelView = null;
            floatingParamsFactory.valueView = null;
            floatingParamsFactory.arrowView = null;
            floatingParamsFactory.rowView = null;
            detailParamsFactory.labelView = null;
            detailParamsFactory.valueView = null;
            detailParamsFactory.arrowView = null;
            detailParamsFactory.rowView = null;
            couponBar = null;
            couponCountView = null;
            couponContainer = null;
            channelLayout = null;
            footerLayout = null;
            // A null list means channels were never loaded. The request is sent only while
            // presenter.channelsLoading is unset, and the page shows just a waiting line.
            if (channelList == null) {
                addTextLine("正在获取可用支付方式", 14f, ScreenUtil.TEXT_SECONDARY, false, Gravity.CENTER);
                boolean noRole = payRequest == null || isBlank(payRequest.getCharId());
                if (!presenter.channelsLoading) {
                    presenter.channelsLoading = true;
                    presenter.showLoading(true);
                    AccountApi api = presenter.api;
                    ChannelCallback callback = new ChannelCallback(presenter);
                    ((ApiClient) api).loadChannels(noRole, callback);
                }
                return;
            }
            // An empty list, unlike null, means loading finished with no channel configured.
            if (channelList.isEmpty()) {
                addTextLine("当前游戏未配置可用支付方式", 14f, ScreenUtil.TEXT_SECONDARY, false, Gravity.CENTER);
                return;
            }
            // Requires a non-blank product name and a positive amount in fen. Otherwise nothing
            // payable is built.
            if (payRequest == null || payRequest.getProductName() == null
                    || payRequest.getProductName().trim().length() == 0 || payRequest.getAmountFen() <= 0) {
                addTextLine("支付参数不完整", 14f, ScreenUtil.TEXT_SECONDARY, false, Gravity.CENTER);
                return;
            }
            boolean hasRole = payRequest != null && !isBlank(payRequest.getCharId());
            String productName = payRequest.getProductName();
            amountCents = payRequest.getAmountFen();
            double originalAmount = amountCents / 100.0;
            double discountRate = getDiscount();
            PaymentBreakdown computeAmounts = computeAmounts();
            // Payable amount in cents after voucher, coupon and discount, floored at zero. For
            // example, a total of 30.00 with a 5.00 voucher, no coupon and a 3.00 discount gives
            // 22.00, stored as 2200.
            lastBackPressTime = Math.round(Math.max(0.0,
                    computeAmounts.total - computeAmounts.voucherAmount - computeAmounts.couponAmount
                            - computeAmounts.discount) * 100.0);

            LinearLayout productCard = addSection(null);
            productCard.addView(ScreenUtil.createText(this, productName, 18f, ScreenUtil.TEXT_PRIMARY, true),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            productCard.addView(ScreenUtil.createText(this, "当前小号："
                            + (BaiYouSdk.getInstance().getLoginResult() == null
                            ? "未选择" : BaiYouSdk.getInstance().getLoginResult().getSubAccountName()), 13f,
                            ScreenUtil.TEXT_SECONDARY, false),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            ScreenUtil.addSpace(productCard, 12);

            LinearLayout priceRow = createRowLayout();
            // The struck-through original price and the rate tag appear only for role orders that
            // have balance loaded and a rate strictly between 0 and 10.
            if (hasRole && balance != null && discountRate > 0 && discountRate < 10) {
                TextView originalPrice = ScreenUtil.createText(this,
                        String.format(Locale.US, "原价 \u00a5%.2f", originalAmount), 14f,
                        ScreenUtil.TEXT_SECONDARY, false);
                originalPrice.setPaintFlags(originalPrice.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                priceRow.addView(originalPrice);
                View gap = new View(this);
                gap.setLayoutParams(new LinearLayout.LayoutParams(
                        Math.round(getResources().getDisplayMetrics().density * 8.0F), 1));
                priceRow.addView(gap);

                // The rate is in tenths, as the "折" suffix shows. 8.5 displays "8.5折", and 8.0
                // displays "8" because trailing zeros are stripped. Building the BigDecimal from
                // Double.toString avoids the full binary expansion of the double.
                String discountText = new BigDecimal(Double.toString(discountRate))
                        .stripTrailingZeros().toPlainString() + "折";
                TextView discountLabel = ScreenUtil.createText(this, discountText, 12f, accentColor, true);
                discountLabel.setPadding(Math.round(getResources().getDisplayMetrics().density * 8.0F),
                        Math.round(getResources().getDisplayMetrics().density * 3.0F),
                        Math.round(getResources().getDisplayMetrics().density * 8.0F),
                        Math.round(getResources().getDisplayMetrics().density * 3.0F));
                discountLabel.setBackground(ScreenUtil.roundRect(
                        ScreenUtil.TAG_BG, 4f, (Context) this));
                priceRow.addView(discountLabel);
            }
            View spacer = new View(this);
            spacer.setLayoutParams(createWeightParams());
            priceRow.addView(spacer);
            // Role orders pay rate/10 of the original price. For example, 6.00 at rate 8.5 is 5.10
            // before roundPrice.
            double payAmount = hasRole ? roundPrice(originalAmount * discountRate / 10) : originalAmount;
            priceRow.addView(ScreenUtil.createText(this, String.format(Locale.US, "\u00a5%.2f", payAmount), 26f,
                    ScreenUtil.TEXT_PRIMARY, true));
            productCard.addView(priceRow);

            if (hasRole) {
                // Coupons are requested once per activity. The buy-coin and balance flags are only
                // switched on here, never off.
                if (!couponsRequested && payRequest != null) {
                    couponsRequested = true;
                    if (payRequest.getBuyCoinFen() > 0) {
                        buyCoinEnabled = true;
                    }
                    if (payRequest.getGiveCoinFen() > 0) {
                        balanceEnabled = true;
                    }
                    refreshCoupons();
                }
                buildDiscountPanel();
            }

            // A channel already chosen survives rebuilds. Otherwise the request's channel is
            // matched, falling back to the first entry, which exists because an empty list
            // returned above.
            if (selectedChannel == null) {
                selectedChannel = payRequest != null && payRequest.getChannel() != null
                        ? PaymentChannel.match(channelList, payRequest.getChannel())
                        : (PaymentChannel) channelList.get(0);
                if (selectedChannel == null) {
                    selectedChannel = (PaymentChannel) channelList.get(0);
                }
            }
            // True when vouchers, coupons and discount together cover the whole amount.
            boolean finalPayable = lastBackPressTime <= 0;

            LinearLayout channelCard = addSection(null);
            channelCard.addView(ScreenUtil.createText(this, "支付方式", 15f, ScreenUtil.TEXT_PRIMARY, true));
            ScreenUtil.addSpace(channelCard, 10);

            HorizontalScrollView scrollView = new HorizontalScrollView(this);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scrollView.setFillViewport(true);
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            LinearLayout channelLayout = createRowLayout();
            scrollView.addView(channelLayout,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
            channelCard.addView(scrollView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            bindChannelRow(scrollView, channelLayout, finalPayable);

            buildPayFooter();
            // A role order cannot be confirmed until balance arrives. refreshPayPanel rewrites the
            // button text only when the button is enabled, so this waiting text stays.
            if (hasRole && balance == null) {
                confirmButton.setEnabled(false);
                confirmButton.setText("正在获取游戏折扣…");
            }
            refreshPayPanel();
            return;
        }
        if (step == 19) {
            showAccountSettings();
            return;
        }
        if (step == 25) {
            showProfile();
            return;
        }
        if (step == 20) {
            showVerifyPage(true);
            return;
        }
        if (step == 24) {
            buildPage();
            titleView.setText("角色信息");
            List roleList = detailList;
            // Roles are requested only while presenter.rolesLoading is unset. Until they arrive,
            // only a waiting line is shown.
            if (roleList == null) {
                addTextLine("正在加载角色", 14f, ScreenUtil.TEXT_SECONDARY, false, Gravity.CENTER);
                if (!presenter.rolesLoading) {
                    presenter.rolesLoading = true;
                    presenter.showLoading(true);
                    AccountApi api = presenter.api;
                    RoleCallback callback = new RoleCallback(presenter);
                    ((ApiClient) api).loadRoles(callback);
                }
                return;
            }
            // An empty list shows this notice, and the loop below adds no rows.
            if (roleList.isEmpty()) {
                addTextLine("当前小号尚未上报角色", 14f, ScreenUtil.TEXT_SECONDARY, false, Gravity.CENTER);
            }
            for (Iterator iterator = detailList.iterator(); iterator.hasNext(); ) {
                RoleInfo rolesData = (RoleInfo) iterator.next();
                addActionRow("角色", rolesData.name, rolesData.serverName + " · " + rolesData.level + " 级", "",
                        (Runnable) null);
            }
            return;
        }
        if (step == 13) {
            buildPage();
            titleView.setText("正在支付");
            contentLayout.setGravity(Gravity.CENTER);
            ProgressBar progressBar = new ProgressBar(this);
            contentLayout.addView(progressBar, new LinearLayout.LayoutParams(
                    Math.round(getResources().getDisplayMetrics().density * 48.0F),
                    Math.round(getResources().getDisplayMetrics().density * 48.0F)));
            ScreenUtil.addSpace(contentLayout, 12);
            addTextLine("正在确认支付结果", 17f, ScreenUtil.TEXT_PRIMARY, true, Gravity.CENTER);
            addTextLine("请不要关闭页面", 13f, ScreenUtil.TEXT_SECONDARY, false, Gravity.CENTER);
            return;
        }
        if (step == 14) {
            showPayResult();
            return;
        }
        if (step == 27) {
            showCustomerService();
            return;
        }
        if (step == 28) {
            showAccountSecurity();
            return;
        }
        if (step == 29) {
            showAbout();
            return;
        }
        showErrorToast("页面状态无效");
        finish();
    }

    public final void refreshPayPanel() {
        resetZeroFlags();
        PaymentBreakdown computeAmounts = computeAmounts();
        // Uses the same cents formula as the pay page. The two must agree, or the label and the
        // payable state show different amounts.
        lastBackPressTime = Math.round(Math.max(0.0,
                computeAmounts.total - computeAmounts.voucherAmount
                        - computeAmounts.couponAmount - computeAmounts.discount) * 100.0);

        PaymentBreakdown computeAmounts2 = computeAmounts();
        double discount = computeAmounts2.discount;
        double couponAmount = computeAmounts2.couponAmount;

        if (payRequest != null && !isBlank(payRequest.getCharId())) {
            boolean payable = lastBackPressTime <= 0;
            // updatePayableState runs only when the payable state changes, and only for orders
            // with a role id. isTimeout remembers the last state passed to it.
            if (payable != isTimeout) {
                isTimeout = payable;
                updatePayableState(payable);
            }
        }
        if (amountLabel != null) {
            // Locale.US keeps '.' as the decimal separator whatever the device locale, so 2200
            // cents shows "¥22.00".
            amountLabel.setText(String.format(Locale.US, "\u00a5%.2f",
                    lastBackPressTime / 100.0));
        }
        if (discountView != null) {
            // The discount and coupon lines are left blank when zero instead of showing "-¥0.00".
            discountView.setText(discount > 0
                    ? String.format(Locale.US, "-\u00a5%.2f", discount) : "");
        }
        if (agreementText != null) {
            agreementText.setText(couponAmount > 0
                    ? String.format(Locale.US, "-\u00a5%.2f", couponAmount) : "");
        }
        if (couponCountView != null) {
            int selected = selectedCoupons.size();
            couponCountView.setText(selected == 0 ? "不使用代金券"
                    : String.format(Locale.US, "已选 %d 张 · 抵 \u00a5%.2f", selected,
                    computeAmounts2.voucherAmount));
        }
        if (confirmButton != null && confirmButton.isEnabled()) {
            confirmButton.setText("确认支付");
        }
        updateSectionState();
    }

    /**
     * Tapping the backdrop view acts as the back button. If the layout has no backdrop, the
     * content frame does instead.
     */
    public final void bindBackClose(View pageView) {
        View closeView = pageView.findViewById(R.id.bycw_sdk_view);
        if (closeView != null) {
            closeView.setClickable(true);
            closeView.setOnClickListener(v -> onBackPressed());
        } else {
            View contentView = pageView.findViewById(R.id.bycw_sdk_frame_content);
            if (contentView != null) {
                contentView.setClickable(true);
                contentView.setOnClickListener(v -> onBackPressed());
            }
        }
    }

    /**
     * 刷新验证码重发倒计时：到时后恢复按钮，否则每秒更新一次剩余秒数。
     */
    public final void tickRetryCountdown() {
        // elapsedTime is a deadline on the elapsedRealtime clock, which changes to the wall clock
        // do not move.
        long now = SystemClock.elapsedRealtime();
        long remaining = elapsedTime - now;
        if (remaining <= 0) {
            elapsedTime = 0;
            if (retryText != null) {
                retryText.setText(sendCodeText);
                retryText.setEnabled(true);
            }
            // Once the deadline passes, pending ticks are cancelled and the button shows
            // sendCodeText again.
            mainHandler.removeCallbacks(activityCallback);
            return;
        }
        if (retryText != null) {
            // Rounds the remaining milliseconds up to whole seconds, so 1500 ms shows "2s" and 1
            // ms still shows "1s".
            retryText.setText(((remaining + 999L) / 1000L) + "s后重试");
            retryText.setEnabled(false);
        }
        // Removing the callback first keeps at most one pending tick on the handler, however often
        // this is called.
        mainHandler.removeCallbacks(activityCallback);
        mainHandler.postDelayed(activityCallback, 1000);
    }
}
