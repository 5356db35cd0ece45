package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.CouponUse;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.R;
import com.dalrenex.sdk.internal.widget.BycwTitleView;

import api.ApiClient;
import api.HttpApiClient;
import api.NoticeResponseHandler;
import core.AboutCallback;
import core.BalanceRecordsCallback;
import core.FormState;
import core.ItemClickListener;
import core.LoginPresenter;
import core.LoginTypeResolver;
import core.NoticeCallback;
import core.PayRecordAdapter;
import core.PayRecordsCallback;
import core.PaymentBreakdown;
import core.ScreenUtil;
import coupon.CouponSelector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import model.AccountInfo;
import model.AccountInfo2;
import model.Announcement;
import model.BalanceRecord;
import model.PlatformAccount;
import model.RealNameInfo;
import model.SdkSettings;
import model.ServiceInfo;
import phone.PhoneNumber;
import phone.PhoneNumberProvider;
import store.LocalAccountStore;

public final class SdkActivity extends Activity {
    public boolean payRecordsHasMore;
    public boolean payRecordsRequested;
    public List bindRecords;
    public boolean bindRecordsHasMore;
    public boolean finishWhenDone;
    public boolean bindRecordsRequested;
    public List coinRecords;
    public boolean coinRecordsHasMore;
    public boolean phoneAutoFilled;
    public boolean coinRecordsRequested;
    public boolean autoFillToastShown;
    public boolean payLoading;
    public PaymentChannel selectedChannel;
    public List coupons;
    public boolean couponsLoaded;
    public boolean dialogShown;
    public boolean isLoadingAgreement;
    public WebView webView;
    public TextView couponCountView;
    public boolean hasPendingImage;
    public LoginPresenter presenter;
    public int loginType;
    public FrameLayout rootFrame;
    public TextView discountView;
    public int balanceTab;
    public LinearLayout actionContainer;
    public LinearLayout contentLayout;
    public TextView titleView;
    public AccountInfo account;
    public PayRequest payRequest;
    public PayResult payResult;
    public PlatformAccount selectedAccount;
    public RealNameInfo realNameInfo;
    public int currentState;
    public boolean isLocked;
    public List serviceChannels;
    public boolean serviceChannelsRequested;
    public long lastActionTime;
    public ServiceInfo serviceInfo;
    public boolean aboutLoaded;
    public int feedbackType;
    public AccountInfo2 balance;
    public ArrayList records;
    public final ArrayList listeners = new ArrayList<>();
    public final FormState dialogHelper = new FormState();
    public String unusedLabel = "\u672a\u4f7f\u7528";
    public SdkSettings loginConfig = new SdkSettings(true, false, false, false, false, false, "", "", 0);
    public String balanceText = "\u5e73\u53f0\u5e01\u6d41\u6c34";
    public int couponFilter = -1;
    public final ArrayList selectedCoupons = new ArrayList<>();

    // Balance details with two tabs: bound-coin flow and platform-coin flow
    public final void showBalanceDetails() {
        resetPage();
        titleView.setText("\u4f59\u989d\u660e\u7ec6");
        // The page is rebuilt on every tab click: the listener stores the chosen label and calls
        // this method again. The bound tab is picked by matching the first tab label, and the
        // default balanceText equals the second label, so the page opens on the second tab.
        boolean isBind = "\u7ed1\u5e01\u6d41\u6c34".equals(balanceText);
        showTabs(new String[]{"\u7ed1\u5e01\u6d41\u6c34", "\u5e73\u53f0\u5e01\u6d41\u6c34"}, balanceText, (ItemClickListener) selected -> {
            balanceText = selected;
            showBalanceDetails();
        });
        List list;
        if (isBind) {
            list = bindRecords;
        } else {
            list = coinRecords;
        }
        // Each tab has its own requested flag, so a tab is fetched at most once per activity,
        // however often the page is rebuilt. The list stays null until the presenter fills it.
        boolean requested = isBind ? bindRecordsRequested : coinRecordsRequested;
        // A null list means not loaded yet. An empty list means loaded with no records, which
        // shows a different message.
        if (list == null) {
            addMessage("\u6b63\u5728\u52a0\u8f7d\u660e\u7ec6", 14.0F, ScreenUtil.textSecondary, false, 17);
            if (!requested) {
                if (isBind) {
                    bindRecordsRequested = true;
                } else {
                    coinRecordsRequested = true;
                }
                LoginPresenter presenter = this.presenter;
                // If the presenter is already loading this tab, no second request is sent and the
                // loading message stays.
                if (isBind ? !presenter.bindRecordsLoading : !presenter.coinRecordsLoading) {
                    if (isBind) {
                        presenter.bindRecordsPage = 1;
                    } else {
                        presenter.coinRecordsPage = 1;
                    }
                    // Every new first-page request gets a higher id than earlier requests for the
                    // same tab. The callback is built with that id.
                    long requestId;
                    if (isBind) {
                        requestId = presenter.bindRecordsRequestId + 1L;
                        presenter.bindRecordsRequestId = requestId;
                    } else {
                        requestId = presenter.coinRecordsRequestId + 1L;
                        presenter.coinRecordsRequestId = requestId;
                    }
                    if (isBind) {
                        presenter.bindRecordsLoading = true;
                    } else {
                        presenter.coinRecordsLoading = true;
                    }
                    presenter.showLoading(true);
                    ApiClient api = presenter.api;
                    int page = isBind ? presenter.bindRecordsPage : presenter.coinRecordsPage;
                    BalanceRecordsCallback callback = new BalanceRecordsCallback(presenter, requestId, isBind);
                    ((HttpApiClient) api).getBalanceRecords(isBind, page, callback);
                    return;
                }
            }
        } else {
            if (list.isEmpty()) {
                addMessage("\u6682\u65e0\u8bb0\u5f55", 14.0F, ScreenUtil.textSecondary, false, 17);
                return;
            }
            for (BalanceRecord record : (List<BalanceRecord>) list) {
                String title = record.title;
                String time = record.time;
                String amount = record.amount;
                ViewGroup group = createRecordRow();
                LinearLayout textColumn = new LinearLayout(this);
                textColumn.setOrientation(1);
                // amountColor starts as the primary color and is used for the title first. The
                // green only applies to the amount text added after it.
                int amountColor = ScreenUtil.textPrimary;
                textColumn.addView(ScreenUtil.createText(this, title, 14.0F, amountColor, true));
                textColumn.addView(ScreenUtil.createText(this, time, 11.0F, ScreenUtil.textSecondary, false));
                group.addView(textColumn, weightParams());
                // Income is shown in green
                if (amount.startsWith("+")) {
                    amountColor = Color.rgb(38, 115, 75);
                }
                group.addView(ScreenUtil.createText(this, amount, 15.0F, amountColor, true));
                contentLayout.addView(group);
                ScreenUtil.addSpace(contentLayout, 8);
            }
            if (isBind ? bindRecordsHasMore : coinRecordsHasMore) {
                View view = ScreenUtil.createButton(this, "\u52a0\u8f7d\u66f4\u591a", false);
                view.setOnClickListener(clicked -> loadMoreBalanceRecords(isBind, clicked));
                contentLayout.addView(view);
            }
        }
    }

    public final void showCustomerService() {
        resetPage();
        titleView.setText("\u8054\u7cfb\u5ba2\u670d");
        // Until the about info arrives, each call sends another request with a higher id and shows
        // only a loading message.
        if (!aboutLoaded) {
            addMessage("\u6b63\u5728\u52a0\u8f7d\u5ba2\u670d\u4fe1\u606f", 14.0F, ScreenUtil.textSecondary, false, 17);
            LoginPresenter presenter = this.presenter;
            long requestId = presenter.aboutRequestId += 1L;
            ApiClient api = presenter.api;
            AboutCallback callback = new AboutCallback(presenter, requestId);
            ((HttpApiClient) api).getAbout(callback);
            return;
        }
        ServiceInfo info = serviceInfo;
        // Any one non-empty field among online service, phone or QQ is enough to show the service
        // info instead of the channel list.
        if (info != null && (info.onlineService.length() > 0 || serviceInfo.phone.length() > 0 || serviceInfo.qq.length() > 0)) {
            showServiceInfo();
            return;
        }
        List channels = serviceChannels;
        int index = 0;
        if (channels == null) {
            addMessage("\u6b63\u5728\u52a0\u8f7d\u5ba2\u670d\u4fe1\u606f", 14.0F, ScreenUtil.textSecondary, false, 17);
            // The notice-based channel list is requested at most once. It is skipped if the
            // presenter already has a notice load running.
            if (!serviceChannelsRequested) {
                serviceChannelsRequested = true;
                LoginPresenter presenter = this.presenter;
                if (!presenter.noticeLoading) {
                    presenter.noticeLoading = true;
                    long requestId = presenter.noticeRequestId += 1L;
                    ApiClient api = presenter.api;
                    NoticeCallback callback = new NoticeCallback(presenter, requestId);
                    HttpApiClient client = (HttpApiClient) api;
                    client.getNotice(false, new NoticeResponseHandler(callback));
                    return;
                }
            }
        } else {
            ArrayList list = new ArrayList<>();
            for (Announcement channel : (List<Announcement>) serviceChannels) {
                // Only channels with status 1 are listed. If none pass this filter, the
                // not-configured messages are shown instead.
                if (channel.status == 1) {
                    list.add(channel);
                }
            }
            if (list.isEmpty()) {
                addMessage("\u5ba2\u670d\u6e20\u9053\u6682\u672a\u914d\u7f6e", 19.0F, ScreenUtil.textPrimary, true, 17);
                addMessage("\u914d\u7f6e\u5b8c\u6210\u540e\u5c06\u5728\u6b64\u663e\u793a\u5728\u7ebf\u5ba2\u670d\u3001\u5ba2\u670d\u7535\u8bdd\u6216\u5ba2\u670d QQ\u3002",
                        13.0F, ScreenUtil.textSecondary, false, 17);
                return;
            }
            int size = list.size();
            while (index < size) {
                Object channel = list.get(index);
                index++;
                addServiceChannel((Announcement) channel);
            }
        }
    }

    public final void showFeedback() {
        resetPage();
        titleView.setText("\u610f\u89c1\u53cd\u9988");
        EditText titleEdit = ScreenUtil.createInput(this, "\u53cd\u9988\u6807\u9898");
        titleEdit.setText("");
        contentLayout.addView(titleEdit);
        ScreenUtil.addSpace(contentLayout, 10);
        EditText contentEdit = new EditText(this);
        contentEdit.setHint("\u53cd\u9988\u5185\u5bb9\uff08\u5efa\u8bae / \u95ee\u9898 / \u6295\u8bc9\u63cf\u8ff0\uff09");
        // 131073 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_FLAG_MULTI_LINE (131072).
        contentEdit.setInputType(131073);
        contentEdit.setMinLines(4);
        // 8388659 is Gravity.START (8388611) combined with Gravity.TOP (48), so text starts at the
        // top left.
        contentEdit.setGravity(8388659);
        contentLayout.addView(contentEdit);
        ScreenUtil.addSpace(contentLayout, 10);
        EditText contactEdit = ScreenUtil.createInput(this,
                "\u8054\u7cfb\u65b9\u5f0f\uff08\u624b\u673a / QQ / \u90ae\u7bb1\uff0c\u9009\u586b\uff09");
        contactEdit.setText("");
        contentLayout.addView(contactEdit);
        ScreenUtil.addSpace(contentLayout, 10);
        ViewGroup group = createRow();
        String[] types = {"\u5efa\u8bae", "\u6295\u8bc9", "\u95ee\u9898", "\u5176\u4ed6"};
        TextView[] chips = new TextView[4];
        for (int i = 0; i < 4; i++) {
            TextView chip = createChip(types[i]);
            // feedbackType is an index from 0 to 3 into types and keeps the earlier choice when
            // the page is rebuilt.
            if (i == feedbackType) {
                chip.setBackground(ScreenUtil.roundRect(ScreenUtil.accentColor, 4.0F, (Context) this));
            }
            // A copy of i that the click lambda can capture.
            int selected = i;
            // Only the chosen feedback type keeps the highlighted background
            chip.setOnClickListener(clicked -> {
                this.feedbackType = selected;
                for (int k = 0; k < chips.length; k++) {
                    chips[k].setBackground(k == selected ? ScreenUtil.roundRect(ScreenUtil.accentColor, 4.0F, (Context) this) : null);
                }
            });
            chips[i] = chip;
            group.addView(chip, weightParams());
        }
        contentLayout.addView(group);
        ScreenUtil.addSpace(contentLayout, 12);
        View view = ScreenUtil.createButton(this, "\u63d0\u4ea4\u53cd\u9988", true);
        view.setOnClickListener(clicked -> submitFeedback(titleEdit, contentEdit, contactEdit, clicked));
        contentLayout.addView(view);
    }

    public final void showBindPhone() {
        View view = inflateTitledPage(R.layout.bycw_sdk_fragment_phone);
        BycwTitleView titleBar = (BycwTitleView) view.findViewById(R.id.bycw_sdk_titleView);
        titleBar.setup("\u7ed1\u5b9a\u624b\u673a", R.color.bycw_sdk_font_33, false);
        titleBar.getClose().setOnClickListener(clicked -> showState(6));
        EditText phoneEdit = (EditText) view.findViewById(R.id.bycw_sdk_edtPhone);
        EditText codeEdit = (EditText) view.findViewById(R.id.bycw_sdk_edtCode);
        setupCodeButton((TextView) view.findViewById(R.id.bycw_sdk_tvCode), "\u83b7\u53d6\u9a8c\u8bc1\u7801",
                (View.OnClickListener) clicked -> sendSmsCode(phoneEdit, clicked));
        view.findViewById(R.id.bycw_sdk_tvSure).setOnClickListener(clicked -> submitChangePhone(phoneEdit, codeEdit, clicked));
    }

    public final void showRechargeRecords() {
        View view = inflateTitledPage(R.layout.bycw_sdk_fragment_payrecord);
        BycwTitleView titleBar = (BycwTitleView) view.findViewById(R.id.bycw_sdk_titleView);
        titleBar.setup("\u5145\u503c\u8bb0\u5f55", R.color.bycw_sdk_font_33, false);
        // Where close goes depends on the launch mode extra: "balance" ends the activity, "wallet"
        // goes to state 16, anything else goes to state 6. Both in-app targets reset balanceTab to
        // 0.
        titleBar.getClose().setOnClickListener(clicked -> {
            String mode = getIntent().getStringExtra("bycw_sdk_mode");
            if ("balance".equals(mode)) {
                finish();
                return;
            }
            if ("wallet".equals(mode)) {
                this.balanceTab = 0;
                showState(16);
                return;
            }
            this.balanceTab = 0;
            showState(6);
        });
        ListView listView = (ListView) view.findViewById(R.id.bycw_sdk_listView);
        View emptyView = view.findViewById(R.id.bycw_sdk_empty);
        ArrayList records = this.records;
        // 8 is View.GONE and 0 is View.VISIBLE.
        int loadMoreVisibility = 8;
        // With no records yet, the empty view is shown and the first page is requested only once.
        // The request is skipped if the presenter is already loading.
        if (records == null) {
            listView.setVisibility(8);
            emptyView.setVisibility(0);
            if (!payRecordsRequested) {
                payRecordsRequested = true;
                LoginPresenter presenter = this.presenter;
                if (!presenter.payRecordsLoading) {
                    presenter.payRecordsLoading = true;
                    presenter.payRecordsPage = 1;
                    long requestId = presenter.payRecordsRequestId += 1L;
                    presenter.showLoading(true);
                    ApiClient api = presenter.api;
                    int page = presenter.payRecordsPage;
                    PayRecordsCallback callback = new PayRecordsCallback(presenter, requestId);
                    ((HttpApiClient) api).getPayRecords(page, callback);
                }
            }
            return;
        }
        emptyView.setVisibility(records.isEmpty() ? 0 : 8);
        listView.setVisibility(this.records.isEmpty() ? 8 : 0);
        TextView loadMoreView = (TextView) LayoutInflater.from(this).inflate(R.layout.bycw_sdk_loadmore, listView, false);
        loadMoreView.setVisibility(payRecordsHasMore ? 0 : loadMoreVisibility);
        loadMoreView.setOnClickListener(clicked -> loadMorePayRecords(loadMoreView, clicked));
        // The load-more footer is not selectable and stays hidden when there are no more pages.
        listView.addFooterView(loadMoreView, null, false);
        listView.setAdapter(new PayRecordAdapter(this));
    }

    public final void showPhoneLogin() {
        View view = inflateLoginPage(R.layout.bycw_sdk_fragment_phonelogin);
        EditText phoneEdit = (EditText) view.findViewById(R.id.bycw_sdk_edtPhone);
        EditText codeEdit = (EditText) view.findViewById(R.id.bycw_sdk_edtCode);
        PhoneNumber phone = PhoneNumberProvider.current;
        if (phone != null && phone.isValid()) {
            // The flag is set before the check. Later visits refill only if the field has been
            // cleared, so a number the user typed is not overwritten.
            boolean alreadyFilled = phoneAutoFilled;
            phoneAutoFilled = true;
            // Fill the detected number the first time, or again if the field was cleared
            if (!alreadyFilled || phoneEdit.getText().toString().trim().isEmpty()) {
                // Skips setText when the field already holds the number.
                if (!phone.number.equals(phoneEdit.getText().toString().trim())) {
                    phoneEdit.setText(phone.number);
                }
                phoneEdit.setSelection(phoneEdit.getText().length());
                // The toast appears at most once per activity instance. A duration of 1 is
                // Toast.LENGTH_LONG.
                if (!autoFillToastShown) {
                    autoFillToastShown = true;
                    Toast.makeText(this, "\u624b\u673a\u53f7\u5df2\u81ea\u52a8\u586b\u5165", 1).show();
                }
            }
        }
        CheckBox box = (CheckBox) view.findViewById(R.id.bycw_sdk_cbphone);
        setupAgreement(view, box);
        setupCodeButton((TextView) view.findViewById(R.id.bycw_sdk_tvCode), "\u77ed\u4fe1\u9a8c\u8bc1\u7801",
                (View.OnClickListener) clicked -> sendLoginCode(phoneEdit, clicked));
        view.findViewById(R.id.bycw_sdk_tvLogin).setOnClickListener(clicked -> submitPhoneLogin(box, phoneEdit, codeEdit, clicked));
        view.findViewById(R.id.bycw_sdk_tvUserLogin).setOnClickListener(clicked -> presenter.showPage(3));
        view.findViewById(R.id.bycw_sdk_tvRegister).setOnClickListener(clicked -> presenter.showPage(5));
        View userLoginView = view.findViewById(R.id.bycw_sdk_tvUserLogin);
        // The account-login link shows only when account login is enabled.
        boolean accountLoginEnabled = this.loginConfig.accountLoginEnabled;
        int registerVisibility = 8;
        userLoginView.setVisibility(accountLoginEnabled ? 0 : 8);
        View registerView = view.findViewById(R.id.bycw_sdk_tvRegister);
        SdkSettings config = this.loginConfig;
        // The register link needs account login enabled, plus either loginType 0 or a loginType
        // that differs from the resolved type. A resolved value of 0 counts as 2.
        if (config.accountLoginEnabled) {
            int type = loginType;
            if (type != 0) {
                int resolved = LoginTypeResolver.resolve(config, PhoneNumberProvider.current,
                        LocalAccountStore.getLastAccount(this) != null);
                if (type != (resolved == 0 ? 2 : resolved)) {
                    registerVisibility = 0;
                }
            } else {
                registerVisibility = 0;
            }
        }
        registerView.setVisibility(registerVisibility);
        attachLoginPage(view);
    }

    public final void showChangePassword() {
        View view = inflateTitledPage(R.layout.bycw_sdk_fragment_changepsw);
        BycwTitleView titleBar = (BycwTitleView) view.findViewById(R.id.bycw_sdk_titleView);
        titleBar.setup("\u4fee\u6539\u5bc6\u7801", R.color.bycw_sdk_font_33, false);
        titleBar.getClose().setOnClickListener(clicked -> showState(6));
        // Starts an account load if needed. The page is still built, and a code request sent
        // before the load finishes uses an empty account string.
        if (account == null) {
            presenter.loadAccount();
        }
        EditText codeEdit = (EditText) view.findViewById(R.id.bycw_sdk_edtCode);
        EditText passwordEdit = (EditText) view.findViewById(R.id.bycw_sdk_edtPsw);
        EditText confirmEdit = (EditText) view.findViewById(R.id.bycw_sdk_edtPswConfirm);
        setupCodeButton((TextView) view.findViewById(R.id.bycw_sdk_tvCode), "\u83b7\u53d6\u9a8c\u8bc1\u7801",
                (View.OnClickListener) clicked -> {
            LoginPresenter presenter = this.presenter;
            AccountInfo account = this.account;
            presenter.sendPasswordCode(account == null ? "" : account.account);
        });
        view.findViewById(R.id.bycw_sdk_tvSure).setOnClickListener(clicked -> submitPasswordReset(passwordEdit, confirmEdit, codeEdit, clicked));
    }

    public final void showProfile() {
        resetPage();
        titleView.setText("\u4e2a\u4eba\u8d44\u6599");
        AccountInfo account = this.account;
        // Without an account, the page stays empty apart from the title until an account is
        // loaded.
        if (account == null) {
            presenter.loadAccount();
            return;
        }
        String nickname = account.nickname;
        EditText nicknameEdit = ScreenUtil.createInput(this, "\u6635\u79f0");
        nicknameEdit.setText(nickname);
        contentLayout.addView(nicknameEdit);
        ScreenUtil.addSpace(contentLayout, 10);
        String signature = this.account.signature;
        EditText signatureEdit = ScreenUtil.createInput(this, "\u4e2a\u4eba\u7b7e\u540d");
        signatureEdit.setText(signature);
        contentLayout.addView(signatureEdit);
        ScreenUtil.addSpace(contentLayout, 10);
        View view = ScreenUtil.createButton(this, "\u4fdd\u5b58", true);
        view.setOnClickListener(clicked -> submitNickname(nicknameEdit, signatureEdit, clicked));
        contentLayout.addView(view);
    }

    // Adds a card with an optional header to the content and returns its inner container
    public final LinearLayout addSection(String title) {
        LinearLayout sectionLayout = new LinearLayout(this);
        sectionLayout.setOrientation(1);
        sectionLayout.setBackground(ScreenUtil.roundRect(ScreenUtil.cardBackground, 8.0F, (Context) this));
        if (title != null && title.length() > 0) {
            TextView header = ScreenUtil.createText(this, title.toString(), 15.0F, ScreenUtil.textPrimary, true);
            // Header padding is 4dp above and 8dp below. At density 2.0 that is 8px and 16px.
            header.setPadding(0, Math.round(getResources().getDisplayMetrics().density * 4.0F), 0,
                    Math.round(getResources().getDisplayMetrics().density * 8.0F));
            sectionLayout.addView(header);
            View divider = new View(this);
            divider.setBackgroundColor(ScreenUtil.dividerColor);
            // -1 is MATCH_PARENT, giving a full-width divider 1px high.
            sectionLayout.addView(divider, new LinearLayout.LayoutParams(-1, 1));
            ScreenUtil.addSpace(sectionLayout, 10);
        }
        LinearLayout contentContainer = new LinearLayout(this);
        contentContainer.setOrientation(1);
        sectionLayout.addView(contentContainer);
        contentLayout.addView(sectionLayout);
        ScreenUtil.addSpace(contentLayout, 12);
        return contentContainer;
    }

    public final void finishIfRequested() {
        // Finishes only when finishWhenDone is set and the activity is not already finishing.
        if (finishWhenDone && !isFinishing()) {
            finish();
        }
    }

    // Discount between 0 and 10 (exclusive); anything else means no discount (10)
    public final double getDiscount() {
        AccountInfo2 balance = this.balance;
        double discount;
        if (balance == null) {
            discount = 0.0;
        } else {
            discount = balance.discount;
        }
        // A missing balance counts as 0 and so becomes 10. For example, 8.5 is returned as is,
        // while 0, 10 or 12 give 10.
        if (discount > 0.0 && discount < 10.0) {
            return discount;
        }
        return 10.0;
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(this);
        // Orientation 0 is horizontal. Gravity 16 is CENTER_VERTICAL.
        row.setOrientation(0);
        row.setGravity(16);
        return row;
    }

    public final void submitPayment() {
        LoginPresenter presenter = this.presenter;
        PayRequest original = payRequest;
        PayRequest request;
        if (original == null) {
            request = null;
        } else if (keepsOriginalRequest(original.getCharId())) {
            request = payRequest;
        } else {
            PaymentBreakdown breakdown = computeBreakdown();
            double buyCoin = breakdown.buyCoin;
            double giveCoin = breakdown.giveCoin;
            double couponDeduction = breakdown.couponDeduction;
            PayRequest.Builder builder = new PayRequest.Builder().productName(payRequest.getProductName())
                    .amountFen(payRequest.getAmountFen()).charId(payRequest.getCharId()).gameOrderNo(payRequest.getGameOrderNo()).discount(getDiscount())
                    .buyCoinFen(Math.round(buyCoin * 100.0)).giveCoinFen(Math.round(giveCoin * 100.0));
            // Coupons are attached only when the breakdown shows a deduction and the allocation
            // returns at least one use.
            if (couponDeduction > 0.0) {
                ArrayList couponUses = CouponSelector.allocate(CouponSelector.selected(coupons, selectedCoupons), breakdown.payAmount);
                if (!couponUses.isEmpty()) {
                    builder.coupons(couponUses);
                }
            }
            // Channel way and channel are copied only when set, so the builder's own defaults
            // apply otherwise.
            if (payRequest.getChannelWay() != null) {
                builder.channelWay(payRequest.getChannelWay());
            }
            if (payRequest.getChannel() != null) {
                builder.channel(payRequest.getChannel());
            }
            request = builder.build();
        }
        presenter.pay(request, selectedChannel);
    }

    // Width and height available inside the root frame, minus margins and system insets
    public final int[] getContentSize() {
        int accent = ScreenUtil.accentColor;
        // 12dp is taken off each side. At density 3.0 on a 1080px frame that is 36px per side,
        // leaving 1008px.
        int margin = Math.round(getResources().getDisplayMetrics().density * 12.0F);
        int width = rootFrame.getWidth();
        int margins = margin * 2;
        int availableWidth = width - margins;
        int availableHeight = rootFrame.getHeight() - margins;
        View decorView;
        if (getWindow() != null) {
            decorView = getWindow().getDecorView();
        } else {
            decorView = null;
        }
        if (decorView != null) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                int systemWindowInsetTop = rootWindowInsets.getSystemWindowInsetTop();
                // Height also loses the top and bottom system window insets when the decor view
                // has root insets.
                availableHeight -= rootWindowInsets.getSystemWindowInsetBottom() + systemWindowInsetTop;
            }
        }
        // Both values are clamped to at least 1, even before layout when the frame size is 0.
        return new int[]{Math.max(1, availableWidth), Math.max(1, availableHeight)};
    }

    // Drops selected coupons that no longer apply to the current amount
    public final void pruneSelectedCoupons() {
        // Keeps only those selected coupons that the allocator actually uses against the current
        // pay amount. Nothing changes when the coupon list is null or nothing is selected.
        if (coupons != null && !selectedCoupons.isEmpty()) {
            List all = coupons;
            ArrayList selected = selectedCoupons;
            double payAmount = computeBreakdown().payAmount;
            List available = CouponSelector.selected(all, selected);
            HashSet usedIds = new HashSet<>();
            ArrayList uses = CouponSelector.allocate(available, payAmount);
            int size = uses.size();
            int index = 0;
            while (index < size) {
                Object use = uses.get(index);
                index++;
                usedIds.add(((CouponUse) use).recordId);
            }
            ArrayList kept = new ArrayList<>();
            // Kept coupons follow the order of the available list, not the order of the
            // allocation.
            for (CouponInfo info : (List<CouponInfo>) available) {
                if (info != null && usedIds.contains(info.recordId)) {
                    kept.add(info);
                }
            }
            selectedCoupons.clear();
            selectedCoupons.addAll(kept);
        }
    }
}
