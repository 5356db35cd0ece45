package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;

import api.ApiClient;
import api.AutoLoginStore;
import config.LoginDefaults;
import coupon.CouponMatcher;
import locator.BoxAppLocator;

import model.AccountInfo;
import model.Balance;
import model.SdkSettings;
import model.ServiceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ui.AccountCallback;
import ui.CouponsCallback;
import ui.DiscountState;
import ui.FormState;
import ui.LoginPresenter;
import ui.LoginRouter;
import ui.PaymentBreakdown;
import ui.ScreenUtil;

public final class SdkActivity extends Activity {

    public static final int accentColor = Color.rgb(230, 110, 20);
    public final ArrayList listeners = new ArrayList();

    public FrameLayout rootFrame;
    public FrameLayout contentFrame;
    public TextView titleView;
    public TextView agreementText;
    public TextView amountLabel;
    public LinearLayout contentLayout;
    public LinearLayout actionContainer;
    public LoginPresenter presenter;
    public int currentStep;
    public boolean couponsExpanded;
    public TextView couponCountView;
    public LinearLayout couponContainer;
    public LinearLayout couponBar;
    public int agreementType;
    public ServiceInfo serviceInfo;
    public boolean aboutRequested;
    public long lastBackPressTime;
    public final FormState dialogHelper = new FormState();
    public PayRequest payRequest;
    public PayResult payResult;
    public String unusedLabel = "未使用";

    public ImageView avatarView;

    public AccountInfo account;
    public Balance balance;
    public long amountCents;
    public SdkSettings loginConfig = new SdkSettings(true, false, false, false, false, false, "", "", 0);

    public boolean boughtCoin;
    public boolean balanceEnabled;
    public boolean busy;
    public boolean dismissed;
    public boolean layoutReady;

    public List coupons;
    public boolean couponsRequested;
    public final ArrayList selectedCoupons = new ArrayList();

    public TextView discountView;
    public TextView bindCoinView;
    public final DiscountState floatingParamsFactory = new DiscountState();
    public final DiscountState bindDiscountState = new DiscountState();

    public final void buildDiscountPanel() {
        LinearLayout section = addSection("优惠抵扣");

        // While the balance is unknown, the coin switches below are still built, but disabled and
        // labelled "--".
        if (balance == null) {
            section.addView(ScreenUtil.createText(this, "正在获取游戏折扣…", 13, ScreenUtil.textGray, false));
            presenter.loadDiscounts();

        } else {
            double discount = getDiscount();
            // A discount of 0, 10 or outside that range adds no row, so the full amount stands.
            if (discount > 0 && discount < 10) {
                double origin = amountCents / 100.0;
                // The discount is on a 0–10 scale and the row shows the amount taken off, not the
                // amount paid. For example, amountCents 1000 with discount 8.5 gives origin 10.00
                // and a pay price of 8.50, so the row reads "-¥1.50".
                double payByDiscount = roundMoney(origin - roundMoney(discount * origin / 10.0));
                String text = String.format(Locale.US, "-¥%.2f", payByDiscount);
                LinearLayout discountRow = createRowLayout();
                discountRow.setPadding(0, Math.round(getResources().getDisplayMetrics().density * 6), 0,
                        Math.round(getResources().getDisplayMetrics().density * 6));
                discountRow.addView(ScreenUtil.createText(this, "游戏折扣", 14, ScreenUtil.textDark, false));
                discountRow.addView(new View(this), createWeightParams());
                discountRow.addView(ScreenUtil.createText(this, text, 14, accentColor, true));
                section.addView(discountRow);
                View discountDivider = new View(this);
                discountDivider.setBackgroundColor(ScreenUtil.colorDivider);
                section.addView(discountDivider, new LinearLayout.LayoutParams(-1, 1));
            }
        }

        resetZeroFlags();
        PaymentBreakdown b = computeAmounts();

        // The switch is disabled when there is no coin limit, no balance yet, or no coins.
        discountView = addSwitchRow(section, "平台币抵扣（余额 " + (balance == null ? "--" : String.format(Locale.US, "%.2f 元", balance.coins)) + "）", boughtCoin,
                b.coinLimit <= 0 || balance == null || balance.coins <= 0, floatingParamsFactory,
                () -> {
                    // The flag is flipped first, so the row check state and the refreshed panel
                    // both read the new value.
                    boughtCoin = !boughtCoin;
                    if (floatingParamsFactory.row != null) setRowChecked(floatingParamsFactory.row, boughtCoin);
                    refreshPayPanel();
                });
        View coinDivider = new View(this);
        int dividerColor = ScreenUtil.colorDivider;
        coinDivider.setBackgroundColor(dividerColor);
        section.addView(coinDivider, new LinearLayout.LayoutParams(-1, 1));

        bindCoinView = addSwitchRow(section, "绑币抵扣（余额 " + (balance == null ? "--" : String.format(Locale.US, "%.2f 元", balance.boundCoins)) + "）", balanceEnabled,
                b.bindCoinLimit <= 0 || balance == null || balance.boundCoins <= 0, bindDiscountState,
                () -> {
                    balanceEnabled = !balanceEnabled;
                    if (bindDiscountState.row != null) setRowChecked(bindDiscountState.row, balanceEnabled);
                    refreshPayPanel();
                });
        View bindDivider = new View(this);
        bindDivider.setBackgroundColor(dividerColor);
        section.addView(bindDivider, new LinearLayout.LayoutParams(-1, 1));

        if (coupons == null) {
            section.addView(ScreenUtil.createText(this, "正在获取可用代金券…", 13, ScreenUtil.textGray, false));
            // This request goes out at most once per activity, however many times the panel is
            // rebuilt. Each request takes a fresh presenter sequence number.
            if (!couponsRequested) {
                couponsRequested = true;
                LoginPresenter p = presenter;
                int seq = ++p.couponSeq;
                ((ApiClient) p.api).fetchCoupons(new CouponsCallback(p, seq));
            }
        } else {
            refreshCoupons();
            filterSelectedCoupons();

            // Amounts are recomputed because filterSelectedCoupons may have changed the selection
            // since the first computeAmounts call.
            PaymentBreakdown bd = computeAmounts();
            // True when the coupons already picked cover the amount due. Only then are unusable
            // coupons locked.
            boolean saturated = CouponMatcher.coversAmount(CouponMatcher.pickSelected(coupons, selectedCoupons), bd.amountDue);

            LinearLayout row = createRowLayout();
            row.setPadding(0, Math.round(getResources().getDisplayMetrics().density * 6), 0,
                    Math.round(getResources().getDisplayMetrics().density * 6));
            row.addView(ScreenUtil.createText(this, "代金券", 14, ScreenUtil.textDark, false));
            row.addView(new View(this), createWeightParams());

            LinearLayout couponRow = new LinearLayout(this);
            couponRow.setOrientation(LinearLayout.HORIZONTAL);
            couponRow.setGravity(Gravity.CENTER_VERTICAL);
            couponRow.setPadding(Math.round(getResources().getDisplayMetrics().density * 10),
                    Math.round(getResources().getDisplayMetrics().density * 6),
                    Math.round(getResources().getDisplayMetrics().density * 10),
                    Math.round(getResources().getDisplayMetrics().density * 6));
            couponRow.setBackground(ScreenUtil.roundedBackground(dividerColor, 8, this));

            int picked = selectedCoupons.size();
            String labelText = picked == 0 ? "不使用代金券"
                    : String.format(Locale.US, "已选 %d 张 · 抵 ¥%.2f", picked, bd.couponAmount);
            TextView coupLabel = ScreenUtil.createText(this, labelText, 13, ScreenUtil.textDark, false);
            TextView coupArrow = ScreenUtil.createText(this, couponsExpanded ? "▸" : "▾", 12, ScreenUtil.textGray, false);
            couponRow.addView(coupLabel);
            View gap = new View(this);
            gap.setLayoutParams(new LinearLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 6), 1));
            couponRow.addView(gap);
            couponRow.addView(coupArrow);
            row.addView(couponRow);
            couponBar = couponRow;
            couponCountView = coupLabel;
            amountLabel = coupArrow;

            couponContainer = new LinearLayout(this);
            couponContainer.setOrientation(LinearLayout.VERTICAL);
            couponContainer.setVisibility(couponsExpanded ? View.VISIBLE : View.GONE);

            ArrayList codes = new ArrayList();
            for (int i = 0; i < coupons.size(); i++) {
                CouponInfo coupon = (CouponInfo) coupons.get(i);
                boolean usable = isCouponUsable(coupon);
                // Once the picked coupons cover the amount, the remaining ones are locked
                boolean disabled = !usable && saturated;

                String couponText = String.format(Locale.US, "%s（剩 %.2f 元）",
                        coupon.couponName, coupon.residueMoney);

                LinearLayout container = createRowLayout();
                container.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(-1, -2);
                containerLp.topMargin = Math.round(getResources().getDisplayMetrics().density * 6);
                container.setLayoutParams(containerLp);
                container.setPadding(Math.round(getResources().getDisplayMetrics().density * 12),
                        Math.round(getResources().getDisplayMetrics().density * 6),
                        Math.round(getResources().getDisplayMetrics().density * 12),
                        Math.round(getResources().getDisplayMetrics().density * 6));
                container.setMinimumHeight(Math.round(getResources().getDisplayMetrics().density * 44));
                container.setClickable(!disabled);
                container.setEnabled(!disabled);

                bindCouponText(container, couponText, usable, disabled);
                // The row is added to codes before bindCouponItem, so every row gets the same
                // list, which holds all rows once the loop ends.
                codes.add(container);
                bindCouponItem(container, coupon, codes, disabled);
                couponContainer.addView(container);
            }

            // The section is disabled when there are no coupons, or when nothing is due and none
            // is selected. The null check always passes here.
            boolean important = coupons != null && (coupons.isEmpty()
                    || (bd.amountDue <= 0 && selectedCoupons.isEmpty()));
            setSectionEnabled(!important);

            section.addView(row);
            section.addView(couponContainer);
        }
    }

    public final void showPayResult() {
        buildPage();
        titleView.setText("支付结果");
        PayResult r = payResult;
        // A missing result counts as a failure and shows "支付未完成".
        boolean success = r != null && r.getStatus() == PayResult.Status.SUCCESS;
        boolean processing = r != null && r.getStatus() == PayResult.Status.PROCESSING;
        String mark = success ? "✓" : (processing ? "…" : "×");
        String title = success ? "支付成功" : (processing ? "订单已创建" : "支付失败");
        int color = success ? Color.rgb(40, 118, 78) : (processing ? ScreenUtil.textDark : Color.rgb(180, 62, 55));
        addTextLine(mark, 46, color, true, Gravity.CENTER);
        addTextLine(title, 21, ScreenUtil.textDark, true, Gravity.CENTER);
        String message = success ? "后台已确认订单，游戏将刷新订单状态。"
                : (r == null ? "支付未完成" : r.getMessage());
        addTextLine(message, 13, ScreenUtil.textGray, false, Gravity.CENTER);
        ScreenUtil.addSpacing(contentLayout, 18);
        View close = ScreenUtil.createButton(this, "返回游戏", true);
        close.setOnClickListener(v -> {
            // The result, null included, is dispatched before the activity finishes.
            BaiYouSdk.getInstance().dispatchPay(r);
            finish();
        });
        contentLayout.addView(close);
    }

    public final void showAccountSettings() {
        buildPage();
        titleView.setText("账户设置");
        if (account == null) {
            addTextLine("正在加载账户信息", 14, ScreenUtil.textGray, false, Gravity.CENTER);
            presenter.loadAccount();
            return;
        }
        // An empty nickname falls back to the username.
        addTextLine(account.nickname.length() == 0 ? account.username : account.nickname, 18, ScreenUtil.textDark, true,
                Gravity.START);
        addTextLine("账号  " + account.username, 12, ScreenUtil.textGray, false, Gravity.START);
        addMenuItem("个人资料", v -> showState(25));
        addMenuItem("实名认证", v -> showState(20));

        // hasPhone is captured when the page is built, so binding a phone later changes neither
        // the label nor this item's behavior until a rebuild.
        boolean hasPhone = account.phone.length() > 0;
        addMenuItem(hasPhone ? "手机号  " + account.phone : "绑定手机", v -> {
            if (hasPhone) {
                showErrorToast("手机号已绑定");
                return;
            }
            showState(21);
        });
        addMenuItem("修改密码", v -> {
            // Unlike the phone item, this reads account.phone at click time.
            if (account.phone.length() == 0) {
                showErrorToast("请先绑定手机号");
                return;
            }
            showState(22);
        });
        addMenuItem("角色信息", v -> showState(24));
        addMenuItem("切换账号", v -> {
            BaiYouSdk.getInstance().requestAccountSwitch(false, SdkActivity.this);
            finish();
        });
        addMenuItem("用户协议与隐私政策", v -> showState(26));

        CheckBox autoLogin = new CheckBox(this);
        autoLogin.setText("自动登录上次小号");
        // Auto-login defaults to on when no value has been saved.
        autoLogin.setChecked(getApplicationContext().getSharedPreferences("bycw_sdk_preferences", MODE_PRIVATE)
                .getBoolean("auto_login", true));
        autoLogin.setOnCheckedChangeListener((view, checked) ->
                AutoLoginStore.save(SdkActivity.this, checked));
        contentLayout.addView(autoLogin);

        // Each call while aboutRequested is false starts a new account fetch with a fresh
        // presenter sequence number.
        if (!aboutRequested) {
            LoginPresenter p = presenter;
            long seq = ++p.accountSeq;
            ((ApiClient) p.api).fetchAccount(new AccountCallback(p, seq));
        }
        // The service version wins when present; otherwise the SDK's own version is shown.
        String version = serviceInfo == null || serviceInfo.version.length() <= 0 ? BaiYouSdk.getInstance().getVersion() : serviceInfo.version;
        addTextLine("版本号  " + version, 12, ScreenUtil.textGray, false, Gravity.START);
    }

    public final void showServiceContact() {
        // With no service info, nothing is added to the page.
        if (serviceInfo == null) {
            return;
        }
        addTextLine("请通过以下方式联系我们", 13, ScreenUtil.textGray, false, Gravity.START);
        ScreenUtil.addSpacing(contentLayout, 8);
        if (serviceInfo.phone.length() > 0) {
            LinearLayout row = createRow();
            row.addView(ScreenUtil.createText(this, "客服电话", 13, ScreenUtil.textDark, true),
                    createWeightParams());
            row.addView(ScreenUtil.createText(this, serviceInfo.phone + "  ›", 13,
                    Color.rgb(118, 90, 0), true));
            row.setOnClickListener(v -> {
                // ACTION_DIAL throws when no app can handle it, so the failure is shown as a toast
                // rather than a crash.
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceInfo.phone)));
                } catch (Exception e) {
                    showErrorToast("无法拨打电话");
                }
            });
            contentLayout.addView(row);
            ScreenUtil.addSpacing(contentLayout, 8);
        }
        if (serviceInfo.qq.length() > 0) {
            LinearLayout row = createRow();
            row.addView(ScreenUtil.createText(this, "客服 QQ", 13, ScreenUtil.textDark, true),
                    createWeightParams());
            row.addView(ScreenUtil.createText(this, serviceInfo.qq + "  ›", 13,
                    Color.rgb(118, 90, 0), true));
            row.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("客服QQ", serviceInfo.qq));
                showErrorToast("QQ 号已复制");
            });
            contentLayout.addView(row);
            ScreenUtil.addSpacing(contentLayout, 8);
        }
        if (serviceInfo.serviceUrl.length() > 0) {
            LinearLayout row = createRow();
            row.addView(ScreenUtil.createText(this, "在线客服", 13, ScreenUtil.textDark, true),
                    createWeightParams());
            row.addView(ScreenUtil.createText(this, "点击进入  ›", 13,
                    Color.rgb(118, 90, 0), true));
            row.setOnClickListener(v -> handleLink(serviceInfo.serviceUrl));
            contentLayout.addView(row);
            ScreenUtil.addSpacing(contentLayout, 8);
        }
        // A placeholder is shown only when all three channels are empty.
        if (serviceInfo.phone.length() == 0 && serviceInfo.qq.length() == 0
                && serviceInfo.serviceUrl.length() == 0) {
            addTextLine("客服渠道暂未配置", 19, ScreenUtil.textDark, true, Gravity.CENTER);
        }
    }

    /**
     * Rebuilds the whole page: titleView, contentLayout and actionContainer are replaced, so views
     * held from a previous page are detached.
     */
    public final void buildPage() {
        contentFrame.removeAllViews();
        // rootFrame is re-added hidden, with the safe side insets as margins.
        rootFrame.setVisibility(View.GONE);
        FrameLayout.LayoutParams rootLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int[] insets = getSafeInsets();
        rootLp.leftMargin = insets[0];
        rootLp.rightMargin = insets[1];
        contentFrame.addView(rootFrame, rootLp);

        actionContainer = new LinearLayout(this);
        actionContainer.setOrientation(LinearLayout.VERTICAL);
        actionContainer.setPadding(Math.round(getResources().getDisplayMetrics().density * 18),
                Math.round(getResources().getDisplayMetrics().density * 8),
                Math.round(getResources().getDisplayMetrics().density * 18),
                Math.round(getResources().getDisplayMetrics().density * 18));
        actionContainer.setBackground(ScreenUtil.roundedBackground(Color.WHITE, 12, this));
        FrameLayout.LayoutParams panelLp = createDialogParams();
        contentFrame.addView(actionContainer, panelLp);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        titleView = ScreenUtil.createText(this, "", 18, ScreenUtil.textDark, true);
        header.addView(titleView, new LinearLayout.LayoutParams(0,
                Math.round(getResources().getDisplayMetrics().density * 48), 1));
        TextView cancel = ScreenUtil.createText(this, "×", 28, ScreenUtil.textGray, false);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> onBackPressed());
        header.addView(cancel, new LinearLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 42),
                Math.round(getResources().getDisplayMetrics().density * 48)));
        actionContainer.addView(header);

        ScrollView contentScroll = new ScrollView(this);
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, Math.round(getResources().getDisplayMetrics().density * 6), 0,
                Math.round(getResources().getDisplayMetrics().density * 8));
        contentScroll.addView(contentLayout, new FrameLayout.LayoutParams(-1, -2));
        // Zero height with weight 1 lets the content scroll while the header stays fixed.
        actionContainer.addView(contentScroll, new LinearLayout.LayoutParams(
                -1, 0, 1));
        refreshLayout();
    }

    /**
     * Returns the [left, right] margins in pixels: the larger of the system window inset and, on
     * API 28 and up, the display cutout inset, for each side. With no window, decor view or insets
     * yet, both are 0.
     */
    public final int[] getSafeInsets() {
        View decorView = getWindow() == null ? null : getWindow().getDecorView();
        WindowInsets insets = decorView == null ? null : decorView.getRootWindowInsets();
        int a = 0;
        int b = 0;
        if (insets != null) {
            a = insets.getSystemWindowInsetLeft();
            b = insets.getSystemWindowInsetRight();
            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    a = Math.max(a, cutout.getSafeInsetLeft());
                    b = Math.max(b, cutout.getSafeInsetRight());
                }
            }
        }
        // At density 3 the threshold is 60px, so insets of left 90 and right 0 become {90, 90},
        // while left 30 and right 0 stay {30, 0}.
        int max = Math.max(a, b);
        // A side inset of at least 20dp is applied to both sides
        if (max >= Math.round(getResources().getDisplayMetrics().density * 20)) {
            return new int[]{max, max};
        }
        return new int[]{a, b};
    }

    public final void handleIntent() {
        // A missing mode is treated as "login". Any mode other than "login" or "float_panel"
        // finishes the activity.
        String mode = getIntent().getStringExtra("bycw_sdk_mode");
        int previous = currentStep;
        currentStep = 0;
        agreementType = 0;
        if ("login".equals(mode) || mode == null) {
            // Only a fresh start (0) or the agreement page (26) re-routes. Any other previous step
            // is shown again as it was.
            if (previous == 0 || previous == 26) {
                int login = LoginRouter.route(loginConfig,
                        LoginDefaults.current, BoxAppLocator.find(this) != null);
                // A route result of 0 falls back to state 2.
                if (login == 0) {
                    login = 2;
                }
                showState(login);
                return;
            }
            showState(previous);
            return;
        }
        if ("float_panel".equals(mode)) {
            showState(6);
            return;
        }
        finish();
    }

}
