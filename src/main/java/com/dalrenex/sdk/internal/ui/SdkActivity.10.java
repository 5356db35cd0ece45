package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.R;
import com.dalrenex.sdk.internal.widget.BycwTitleView;

import api.AccountApi;
import api.ApiClient;
import boxapp.BoxAppLocator;
import config.SdkConfig;
import coupon.CouponCalculator;
import image.ImageLoader;
import model.Announcement;
import model.GiftInfo;
import model.OptionItem;
import model.PayOrder;
import model.SdkSettings;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import support.BrowserWebViewClient;
import support.DiscountState;
import support.FeedbackCallback;
import support.FormState;
import support.LoginPresenter;
import support.ScreenUtil;
import support.StartPageResolver;
import support.SubAccountCallback2;

public final class SdkActivity extends Activity {

    // 主色 0xffe66e14。
    public static final int accentColor = Color.rgb(230, 110, 20);

    public PayOrder accountInfo;
    public boolean hasMore;
    public boolean isNumberAdded;
    public List couponRecords;
    public PaymentChannel selectedChannel;
    public List availableCoupons;
    public boolean browserOpen;
    public WebView browserWebView;
    public boolean boughtCoin;
    public TextView retryText;
    public boolean balanceEnabled;
    public TextView summaryText;
    public LoginPresenter presenter;
    public FrameLayout contentFrame;
    public LinearLayout footerLayout;
    public TextView statusText;
    public FrameLayout loadingFrame;
    public LinearLayout headerLayout;
    public LinearLayout contentLayout;
    public LinearLayout channelLayout;
    public PayRequest payRequest;
    public PayResult payResult;
    public ArrayList noticeList;
    public int feedbackType;
    public ArrayList channelList;
    public final ArrayList subAccounts = new ArrayList<>();
    public final FormState dialogHelper = new FormState();
    public String giftLabel = "礼包";
    public String unusedLabel = "未使用";
    public SdkSettings loginConfig =
            new SdkSettings(true, false, false, false, false, false, "", "", 0);
    public final ArrayList selectedCoupons = new ArrayList<>();
    public final DiscountState bindDiscountState = new DiscountState();
    public String codeButtonLabel = "获取验证码";
    public boolean countdownRunning = false;

    /**
     * The scroll offset is read before the rows are rebound and is restored twice: at once, and
     * again after the next layout pass through post(). This keeps the strip from jumping back if
     * rebinding relays out the rows.
     */
    public final void highlightChannels(LinearLayout channels) {
        HorizontalScrollView scroller = channels.getParent() instanceof HorizontalScrollView
                ? (HorizontalScrollView) channels.getParent() : null;
        int scrollX = scroller == null ? 0 : scroller.getScrollX();
        for (int i = 0; i < channels.getChildCount(); i++) {
            View row = channels.getChildAt(i);
            Object tag = row.getTag();
            if (tag instanceof PaymentChannel) {
                bindChannelItem(row, (PaymentChannel) tag);
            }
        }
        if (scroller == null) {
            return;
        }
        scroller.scrollTo(scrollX, 0);
        scroller.post(() -> scroller.scrollTo(scrollX, 0));
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && uri.getHost().length() > 0;
    }

    /**
     * Before the first layout pass the frame reports 0. Each dimension that is still 0 falls back
     * separately to the screen size. For example, a measured width of 1080 with height 0 gives
     * {1080, screen height}.
     */
    public final int[] getContentSize() {
        int w = contentFrame == null ? 0 : contentFrame.getWidth();
        int h = contentFrame == null ? 0 : contentFrame.getHeight();
        if (w <= 0 || h <= 0) {
            DisplayMetrics m = getResources().getDisplayMetrics();
            if (w <= 0) w = m.widthPixels;
            if (h <= 0) h = m.heightPixels;
        }
        return new int[]{w, h};
    }

    public static OptionItem createOption(String key, String code, String value, String extra) {
        return new OptionItem(key, code, value, extra, key);
    }

    /**
     * Matches either the alias or the key. Returns "" both for a null order and for no match, so a
     * missing option and an empty value look the same. key must not be null.
     */
    public static String findOptionValue(PayOrder info, String key) {
        if (info == null) return "";
        for (OptionItem option : (List<OptionItem>) info.options) {
            if (key.equals(option.alias) || key.equals(option.key)) {
                return option.value;
            }
        }
        return "";
    }

    /**
     * A link takes priority over a package name, and a package name over the type dispatch. With a
     * link, "998" opens SdkBrowserActivity and "999" opens an external app. Any other type loads
     * the link in this panel.
     */
    public final void handleAction(String title, String type, String link, String packageName, String content) {
        if (link != null && link.length() > 0) {
            if ("998".equals(type)) {
                SdkBrowserActivity.start(this, title == null ? "" : title, link);
                closePanel();
                return;
            }
            if ("999".equals(type)) {
                if (!isHttpUrl(link)) {
                    showErrorToast("页面地址无效");
                    closePanel();
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        // Checked before startActivity so that a missing browser app shows a
                        // message instead of failing to launch.
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            showErrorToast("未找到可打开网页的应用");
                            closePanel();
                        } else {
                            startActivity(intent);
                        }
                    } catch (Exception ignored) {
                        showErrorToast("网页打开失败");
                        closePanel();
                    }
                }
                closePanel();
                return;
            }
            openPage(title == null ? "" : title, link);
            return;
        }
        if (packageName != null && packageName.length() > 0) {
            try {
                Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch == null) {
                    showErrorToast("未安装该应用");
                    closePanel();
                } else {
                    startActivity(launch);
                }
            } catch (Exception ignored) {
                showErrorToast("应用打开失败");
                closePanel();
            }
            closePanel();
            return;
        }

        if ("13".equals(type) || "14".equals(type)) {
            // 13、14 不做处理。
        } else if ("SDK0000".equals(type)) {
            // 第一页状态由配置和 BoxApp 可用性决定。
            int fallbackState = StartPageResolver.resolve(loginConfig, SdkConfig.instance,
                    BoxAppLocator.find(this) != null);
            // A result of 0 from the resolver means no start page was chosen, so state 2 is used.
            showState(fallbackState != 0 ? fallbackState : 2);
        } else if ("SDK1000".equals(type)) {
            showState(4);
        } else if ("SDK1001".equals(type)) {
            showState(3);
        } else if ("SDK1002".equals(type)) {
            showState(2);
        } else if ("SDK1003".equals(type)) {
            showState(5);
        } else if ("SDK1004".equals(type)) {
            showState(11);
        } else if ("SDK1006".equals(type)) {
            presenter.completeLogin();
        } else if ("SDK2000".equals(type)) {
            showState(6);
        } else if ("SDK2004".equals(type)) {
            showState(16);
        } else if ("SDK2001".equals(type)) {
            isNumberAdded = true;
            showState(8);
        } else if ("SDK2002".equals(type)) {
            isNumberAdded = true;
            // With no sub accounts, login completes at once. Otherwise the flag is set back to
            // false and the sub-account page (state 7) is shown.
            if (subAccounts.isEmpty()) {
                presenter.completeLogin();
            } else {
                isNumberAdded = false;
                showState(7);
            }
        } else if ("SDK2003".equals(type)) {
            Announcement detail = new Announcement(
                    title == null ? "" : title,
                    title == null ? "公告详情" : title,
                    content == null ? "" : content,
                    "",
                    0);
            showNoticeDetail(detail);
        } else if ("1".equals(type)) {
            giftLabel = "礼包";
            couponRecords = null;
            showState(15);
        } else if ("2".equals(type)) {
            giftLabel = "代金券";
            unusedLabel = "未使用";
            couponRecords = null;
            showState(15);
        } else if ("BENEFITS".equals(type)) {
            showState(15);
        } else if ("3".equals(type)) {
            showState(20);
        } else if ("7".equals(type)) {
            hasMore = true;
            noticeList = null;
            showState(23);
        } else if ("8".equals(type)) {
            showState(17);
        } else if ("COIN_RECORDS".equals(type)) {
            showState(18);
        } else if ("9".equals(type)) {
            showState(27);
        } else if ("10".equals(type)) {
            showState(28);
        } else if ("4".equals(type)) {
            showErrorToast("当前功能暂未配置页面");
        } else if ("11".equals(type)) {
            // A null accountInfo falls through to the bind page.
            if (accountInfo != null && accountInfo.phone.length() > 0) {
                showErrorToast("手机号已绑定");
            } else {
                showState(21);
            }
        } else if ("12".equals(type)) {
            // Only a known empty phone blocks this. A null accountInfo still opens state 22.
            if (accountInfo != null && accountInfo.phone.length() == 0) {
                showErrorToast("请先绑定手机号");
            } else {
                showState(22);
            }
        } else if ("SETTINGS".equals(type)) {
            showState(19);
        } else if ("PROFILE".equals(type)) {
            showState(25);
        } else if ("AUTH_INFO".equals(type)) {
            showState(20);
        } else if ("ROLES".equals(type)) {
            showState(24);
        } else {
            showErrorToast("功能升级中");
        }
    }

    /**
     * Only clears flags, never sets them. A flag stays off while its amount is zero or negative.
     */
    public final void resetZeroFlags() {
        if (computeAmounts().balanceAmount <= 0.0 && balanceEnabled) {
            balanceEnabled = false;
        }
        if (computeAmounts().coinAmount <= 0.0 && boughtCoin) {
            boughtCoin = false;
        }
    }

    /**
     * An empty name gets a toast. A one-character name gets the presenter's error instead.
     */
    public final void createSubAccount(EditText nameInput, View view) {
        if (nameInput.getText().toString().trim().length() == 0) {
            showErrorToast("请输入小号");
            return;
        }
        LoginPresenter presenter = this.presenter;
        String name = nameInput.getText().toString().trim();
        if (name != null && name.length() >= 2) {
            presenter.setLoading(true);
            ApiClient api = presenter.api;
            SubAccountCallback2 callback = new SubAccountCallback2(presenter);
            ((AccountApi) api).createSubAccount(name, callback);
            return;
        }
        presenter.showError("小号名称至少 2 个字符");
    }

    public final void openPage(String title, String url) {
        if (!isHttpUrl(url)) {
            showErrorToast("页面地址无效");
            closePanel();
            return;
        }
        // The previous WebView is destroyed first, so only one browser page is alive at a time.
        if (browserWebView != null) {
            destroyBrowser();
        }
        View page = inflateContent(R.layout.bycw_sdk_activity_browser);
        BycwTitleView titleView = (BycwTitleView) page.findViewById(R.id.bycw_sdk_titleView);
        titleView.setTitle(title.length() == 0 ? "服务中心" : title, R.color.bycw_sdk_font_33, false);
        // Closing the in-panel browser goes back to state 6 rather than closing the panel.
        titleView.getClose().setOnClickListener(v -> showState(6));
        WebView webView = (WebView) page.findViewById(R.id.bycw_sdk_webview);
        browserWebView = webView;
        browserOpen = true;
        configureWebView(webView, true);
        // Set after configureWebView, so DOM storage stays enabled whatever that call configured.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new BrowserWebViewClient(this));
        webView.loadUrl(url);
    }

    /**
     * contentFrame must already exist. The overlay starts hidden and, being added last, sits above
     * the children already in the frame.
     */
    public final void initLoadingView() {
        loadingFrame = new FrameLayout(this);
        loadingFrame.setVisibility(View.GONE);
        loadingFrame.setClickable(true);
        loadingFrame.setFocusable(true);
        // 加载时拦截所有触摸事件。
        loadingFrame.setOnTouchListener((v, event) -> true);
        View loading = LayoutInflater.from(this).inflate(R.layout.bycw_sdk_loading_view, loadingFrame, false);
        // -2, -2 and 17 are WRAP_CONTENT in both directions and CENTER. -1 below is MATCH_PARENT.
        loadingFrame.addView(loading, new FrameLayout.LayoutParams(-2, -2, 17));
        contentFrame.addView(loadingFrame, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * A null button is ignored and retryText is left unchanged. An empty label falls back to the
     * default text, and label must not be null.
     */
    public final void bindCodeButton(TextView button, String label, View.OnClickListener listener) {
        if (button == null) {
            return;
        }
        retryText = button;
        codeButtonLabel = label.length() == 0 ? "获取验证码" : label;
        button.setOnClickListener(listener);
        updateCodeButton();
    }

    /**
     * Selection is matched by recordId rather than by object identity, so info.recordId must not
     * be null.
     */
    public final boolean isCouponSelected(CouponInfo info) {
        if (info == null) {
            return false;
        }
        ArrayList selected = selectedCoupons;
        int size = selected.size();
        int i = 0;
        while (i < size) {
            Object item = selected.get(i);
            i++;
            CouponInfo coupon = (CouponInfo) item;
            if (info.recordId.equals(coupon.recordId)) {
                return true;
            }
        }
        return false;
    }

    public final void toggleCoupon(CouponInfo info, List rows, View view) {
        if (isCouponSelected(info)) {
            // Walks backwards so removals don't shift the indices still to visit. This drops every
            // entry with this recordId, not just the first.
            for (int i = selectedCoupons.size() - 1; i >= 0; i--) {
                if (info.recordId.equals(((CouponInfo) selectedCoupons.get(i)).recordId)) {
                    selectedCoupons.remove(i);
                }
            }
        } else {
            // The add is refused only once the current selection already covers the pay amount.
            // Because the check runs before adding, the coupon that reaches the amount is still
            // accepted.
            if (CouponCalculator.covers(CouponCalculator.selectedTotal(availableCoupons, selectedCoupons),
                    computeAmounts().payAmount)) {
                return;
            }
            selectedCoupons.add(info);
        }
        refreshCoupons();
        refreshPayButton();
        if (rows != null) {
            List coupons = availableCoupons;
            if (coupons != null) {
                boolean full = CouponCalculator.covers(CouponCalculator.selectedTotal(coupons, selectedCoupons),
                        computeAmounts().payAmount);
                // Rows are matched to availableCoupons by index, and the loop stops at the shorter
                // of the two lists.
                for (int i = 0; i < rows.size() && i < availableCoupons.size(); i++) {
                    CouponInfo coupon = (CouponInfo) availableCoupons.get(i);
                    boolean selected = isCouponSelected(coupon);
                    // Selected coupons stay clickable while the selection is full, so they can
                    // still be deselected.
                    boolean disabled = !selected && full;
                    renderCouponRow((LinearLayout) rows.get(i),
                            String.format(Locale.US, "%s（剩 %.2f 元）", coupon.couponName,
                            Double.valueOf(coupon.residueMoney)), selected, disabled);
                    bindCouponRow((LinearLayout) rows.get(i), coupon, rows, disabled);
                }
            }
        }
    }

    public final void bindCouponRow(LinearLayout row, CouponInfo info, List rows, boolean disabled) {
        if (disabled) {
            row.setOnClickListener(null);
            row.setClickable(false);
            row.setEnabled(false);
            return;
        }
        row.setEnabled(true);
        row.setClickable(true);
        row.setOnClickListener(v -> toggleCoupon(info, rows, v));
    }

    /**
     * Rounds to cents, for example 9.996 becomes 999.6, then 1000, then 10.0.
     */
    public static double roundMoney(double amount) {
        return Math.round(amount * 100.0) / 100.0;
    }

    /**
     * Does nothing until addDiscountOption has filled the state's container, row and checkBox. A
     * disabled row always shows unchecked, whatever the value of checked.
     */
    public final void bindDiscountRow(DiscountState state, boolean checked, boolean disabled, Runnable onClick) {
        if (state != null) {
            LinearLayout container = state.container;
            if (container != null && state.row != null && state.checkBox != null) {
                container.setAlpha(disabled ? 0.6F : 1.0F);
                TextView label = state.label;
                if (label != null) {
                    label.setTextColor(disabled ? ScreenUtil.HINT_COLOR : ScreenUtil.TEXT_COLOR);
                }
                setChecked(state.checkBox, !disabled && checked);
                View row = state.row;
                if (disabled) {
                    row.setOnClickListener(null);
                    state.row.setClickable(false);
                    return;
                }
                row.setClickable(true);
                state.row.setOnClickListener(v -> onClick.run());
            }
        }
    }

    /**
     * Only children tagged with a PaymentChannel are changed. Enabling installs a fresh listener
     * that selects that channel.
     */
    public final void setChannelsDisabled(boolean disabled) {
        LinearLayout channels = this.channelLayout;
        if (channels != null) {
            for (int i = 0; i < channels.getChildCount(); i++) {
                View item = channels.getChildAt(i);
                Object tag = item.getTag();
                if (tag instanceof PaymentChannel) {
                    PaymentChannel channel = (PaymentChannel) tag;
                    item.setAlpha(disabled ? 0.5F : 1.0F);
                    if (disabled) {
                        item.setOnClickListener(null);
                        item.setClickable(false);
                    } else {
                        item.setClickable(true);
                        item.setOnClickListener(v -> {
                            selectedChannel = channel;
                            highlightChannels(channels);
                        });
                    }
                }
            }
        }
    }

    public final TextView addDiscountOption(LinearLayout parent, String text, boolean checked, boolean disabled,
            DiscountState state, Runnable onClick) {
        LinearLayout container = newLinearLayout();
        int primaryColor = ScreenUtil.PRIMARY_COLOR;
        container.setPadding(0, Math.round(getResources().getDisplayMetrics().density * 4.0F), 0,
                Math.round(getResources().getDisplayMetrics().density * 4.0F));
        LinearLayout row = newLinearLayout();
        // 16 is CENTER_VERTICAL. The row is at least 44dp high.
        row.setGravity(16);
        row.setMinimumHeight(Math.round(getResources().getDisplayMetrics().density * 44.0F));
        LinearLayout checkBox = createCheckBox(checked);
        TextView label = ScreenUtil.createTextView(this, text, 14.0F,
                disabled ? ScreenUtil.HINT_COLOR : ScreenUtil.TEXT_COLOR, false);
        row.addView(checkBox);
        int gap = Math.round(getResources().getDisplayMetrics().density * 8.0F);
        View spacer = new View(this);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(gap, 1));
        row.addView(spacer);
        row.addView(label);
        container.addView(row, weightParams());
        TextView amountText = ScreenUtil.createTextView(this, "", 14.0F, accentColor, true);
        container.addView(amountText);
        parent.addView(container);
        // The state must be filled before bindDiscountRow, or that call would find no views and do
        // nothing.
        if (state != null) {
            state.container = container;
            state.row = row;
            state.checkBox = checkBox;
            state.label = label;
        }
        bindDiscountRow(state, checked, disabled, onClick);
        // Returned empty, for the caller to fill with the amount.
        return amountText;
    }

    /**
     * The check box's first child must be a TextView. It shows the tick mark.
     */
    public final void setChecked(LinearLayout checkBox, boolean checked) {
        checkBox.setBackground(checked
                ? ScreenUtil.roundedBackground(ScreenUtil.PRIMARY_COLOR, 5.0F, (Context) this)
                : ScreenUtil.roundedBackground(ScreenUtil.BORDER_COLOR, 5.0F, this));
        ((TextView) checkBox.getChildAt(0)).setText(checked ? "✓" : "");
    }

    public final void renderCouponRow(LinearLayout row, String text, boolean selected, boolean disabled) {
        row.setAlpha(disabled ? 0.55F : 1.0F);
        row.setBackground(ScreenUtil.roundedBackground(ScreenUtil.BORDER_COLOR, 8.0F, this));
        // Clearing the views first lets the row be re-rendered on every toggle without stacking
        // children.
        row.removeAllViews();
        row.addView(createCheckBox(selected));
        int gap = Math.round(getResources().getDisplayMetrics().density * 8.0F);
        View spacer = new View(this);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(gap, 1));
        row.addView(spacer);
        row.addView(ScreenUtil.createTextView(this, text, 14.0F,
                disabled ? ScreenUtil.HINT_COLOR : ScreenUtil.TEXT_COLOR, false));
    }

    public final void copyGiftCode(GiftInfo gift) {
        String code = gift.code;
        // A code that is blank after trimming is treated as having no code. The trimmed value is
        // what gets copied.
        if (code != null && code.trim().length() != 0) {
            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("礼品码", code.trim()));
            showErrorToast("礼品码已复制");
            return;
        }
        showErrorToast("该礼包暂无礼品码");
    }

    public final void addServiceEntry(Announcement entry) {
        LinearLayout row = createItemRow();
        // iconUrl, title and linkUrl must not be null, since their length is read directly.
        if (entry.iconUrl.length() > 0) {
            ImageView icon = new ImageView(this);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.load(icon, entry.iconUrl, null);
            row.addView(icon,
                    new LinearLayout.LayoutParams(Math.round(getResources().getDisplayMetrics().density * 64.0F),
                    Math.round(getResources().getDisplayMetrics().density * 64.0F)));
        }
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(Math.round(getResources().getDisplayMetrics().density * 10.0F), 0,
                Math.round(getResources().getDisplayMetrics().density * 8.0F), 0);
        texts.addView(ScreenUtil.createTextView(this, entry.title.length() == 0 ? "联系客服" : entry.title,
                14.0F, ScreenUtil.TEXT_COLOR, true));
        String content = entry.content;
        // Strips the HTML markup so only plain text shows in the summary line.
        String summary = Html.fromHtml(content == null ? "" : content).toString().trim();
        texts.addView(ScreenUtil.createTextView(this, summary.length() == 0 ? "点击联系客服" : summary,
                11.0F, ScreenUtil.HINT_COLOR, false));
        row.addView(texts, weightParams());
        // Only entries with a link get a click handler.
        if (entry.linkUrl.length() > 0) {
            row.setOnClickListener(v -> onServiceEntryClick(entry, v));
        }
        contentLayout.addView(row);
        ScreenUtil.addSpacer(contentLayout, 9);
    }

    public final void onServiceEntryClick(Announcement entry, View view) {
        if (entry != null && entry.linkUrl.length() != 0) {
            openLink(entry.linkUrl);
        }
    }

    public final void submitFeedback(EditText titleInput, EditText contentInput, EditText contactInput, View view) {
        LoginPresenter presenter = this.presenter;
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        int type = this.feedbackType;
        String contact = contactInput.getText().toString().trim();
        if (title != null) {
            if (title.trim().length() != 0 && content != null && content.trim().length() != 0) {
                presenter.setLoading(true);
                // Each submission takes the next id from presenter.requestSeq and hands it to the
                // callback.
                long requestId = presenter.requestSeq += 1L;
                ApiClient api = presenter.api;
                String trimmedTitle = title.trim();
                String trimmedContent = content.trim();
                // The contact field is optional and is sent as "" when left empty.
                String trimmedContact = contact == null ? "" : contact.trim();
                FeedbackCallback callback = new FeedbackCallback(presenter, requestId);
                ((AccountApi) api).submitFeedback(trimmedTitle, trimmedContent, type, trimmedContact, callback);
                return;
            }
        }
        presenter.showError("请填写反馈标题和内容");
    }

    public final void addMenuButton(String label, View.OnClickListener listener) {
        Button button = ScreenUtil.createButton(this, label.concat("  ›"), false);
        // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL.
        button.setGravity(8388627);
        button.setOnClickListener(listener);
        contentLayout.addView(button);
        ScreenUtil.addSpacer(contentLayout, 8);
    }
}
