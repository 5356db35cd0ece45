package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.R;
import com.dalrenex.sdk.internal.widget.BycwTitleView;

import api.SdkApi;
import api.SdkApiClient;
import image.ImageLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import model.AccountInfo2;
import model.Announcement;
import model.PayOrder;
import model.SdkItem;
import model.SdkSettings;
import support.DialogHelper;
import support.DiscountState;
import support.FormState;
import support.LinkClickSpan;
import support.LoginPresenter;
import support.NativeBridge;
import support.NicknameCallback;
import support.PageLoadCallback;
import support.PayChromeClient;
import support.PayWebViewClient;
import support.PaymentBreakdown;
import support.ScreenUtil;

public final class SdkActivity extends Activity
{
    public boolean hasMore;
    public PayOrder payOrder;
    public boolean loadingMore;
    public boolean newsMode;
    public boolean noticeDetailShown;
    public Announcement currentNotice;
    public boolean payPageShown;
    public WebView payWebView;
    public Bundle payWebState;
    public long lastLoadTime;
    public List coupons;
    public boolean payStarted;
    public WebView noticeWebView;
    public boolean couponsExpanded;
    public boolean coinEnabled;
    public boolean balanceEnabled;
    public TextView amountText;
    public Button confirmButton;
    public LoginPresenter presenter;
    public int returnPage;
    public LinearLayout couponBar;
    public int currentPage;
    public FrameLayout rootFrame;
    public TextView couponCountView;
    public TextView couponArrow;
    public int payReturnPage;
    public LinearLayout actionContainer;
    public LinearLayout couponContainer;
    public LinearLayout contentLayout;
    public PayRequest payRequest;
    public PayResult payResult;
    public boolean ready;
    public int agreementType;
    public boolean active;
    public SdkItem selectedItem;
    public AccountInfo2 wallet;
    public ArrayList records;
    public final ArrayList listeners = new ArrayList<>();

    /* Saved input of the form pages 3, 4, 5 and 2 */
    public final FormState accountForm = new FormState();
    public final FormState phoneForm = new FormState();
    public final FormState nameForm = new FormState();
    public final FormState registerForm = new FormState();

    public String couponStatus = "未使用";
    public SdkSettings loginConfig = new SdkSettings(true, false, false, false, false, false, "", "", 0);
    public final ArrayList selectedCoupons = new ArrayList<>();
    public final DiscountState coinToggle = new DiscountState();
    public final DiscountState balanceToggle = new DiscountState();

    public final void updateSectionState()
    {
        PayRequest request = payRequest;
        if (request == null || isBlank(request.getCharId())) {
            return;
        }
        PaymentBreakdown amounts = computeAmounts();
        AccountInfo2 wallet = this.wallet;
        boolean noBalance = wallet == null || wallet.balance <= 0.0;
        boolean balanceDisabled = amounts.balanceUsable <= 0.0 || noBalance;
        boolean noCoins = wallet == null || wallet.coins <= 0.0;
        boolean coinDisabled = amounts.coinUsable <= 0.0 || noCoins;
        List list = coupons;
        boolean empty = list != null && (list.isEmpty() || amounts.total <= 0.0 && selectedCoupons.isEmpty());
        bindToggleRow(coinToggle, coinEnabled, coinDisabled, () -> {
            boolean enabled = coinEnabled ^= true;
            LinearLayout content = coinToggle.content;
            if (content != null) {
                setRowChecked(content, enabled);
            }
            refreshPayPanel();
        });
        bindToggleRow(balanceToggle, balanceEnabled, balanceDisabled, () -> {
            boolean enabled = balanceEnabled ^= true;
            LinearLayout content = balanceToggle.content;
            if (content != null) {
                setRowChecked(content, enabled);
            }
            refreshPayPanel();
        });
        setSectionEnabled(!empty);
    }

    public final void expandTouchArea(CheckBox box, ViewGroup group)
    {
        if (!box.isAttachedToWindow()) {
            return;
        }
        Rect rect = new Rect();
        box.getHitRect(rect);
        int extra = Math.round(getResources().getDisplayMetrics().density * 14.0F);
        rect.left -= extra;
        rect.top -= extra;
        rect.right += extra;
        rect.bottom += extra;
        group.setTouchDelegate(new TouchDelegate(rect, box));
    }

    public final void onPayResult(PayResult result)
    {
        LoginPresenter presenter = this.presenter;
        presenter.payRequestId += 1L;
        presenter.pollCount = 0;
        presenter.pollRound = 0;
        WebView webView = payWebView;
        if (webView != null) {
            webView.stopLoading();
            payWebView.loadUrl("about:blank");
            WebView current = payWebView;
            if (current.getParent() instanceof ViewGroup) {
                ((ViewGroup) current.getParent()).removeView(current);
            }
            current.destroy();
            payWebView = null;
            payStarted = false;
            lastLoadTime = 0L;
        }
        payPageShown = false;
        payWebState = null;
        payReturnPage = 0;
        payResult = result;
        if ("pay".equals(getIntent().getStringExtra("bycw_sdk_mode"))) {
            if (result.getStatus() == PayResult.Status.SUCCESS) {
                DialogHelper.show(this,
                        result.getMessage() != null && result.getMessage().length() != 0 ? result.getMessage()
                        : "支付成功", () -> {
                    BaiYouSdk.getInstance().dispatchPay(result);
                    finish();
                });
                return;
            }
            BaiYouSdk.getInstance().dispatchPay(result);
            finish();
            return;
        }
        if (result.getStatus() == PayResult.Status.SUCCESS) {
            wallet = null;
            payOrder = null;
        }
        DialogHelper.show(this, result.getMessage(), () -> closePage(16));
    }

    public final void fillSavedForm(View view, CheckBox checkbox)
    {
        int page = currentPage;
        FormState state;
        if (page == 3) {
            state = accountForm;
        } else if (page == 4) {
            state = phoneForm;
        } else if (page == 5) {
            state = nameForm;
        } else if (page == 2) {
            state = registerForm;
        } else {
            state = null;
        }

        if (state != null && state.saved) {
            if (page == 3) {
                ((EditText) view.findViewById(R.id.bycw_sdk_edtUser)).setText(state.account);
                ((EditText) view.findViewById(R.id.bycw_sdk_edtPwd)).setText(state.credential);
            } else if (page == 4) {
                ((EditText) view.findViewById(R.id.bycw_sdk_edtPhone)).setText(state.account);
                ((EditText) view.findViewById(R.id.bycw_sdk_edtCode)).setText(state.credential);
            } else if (page == 5) {
                ((EditText) view.findViewById(R.id.bycw_sdk_edtName)).setText(state.account);
                ((EditText) view.findViewById(R.id.bycw_sdk_edtPwd)).setText(state.credential);
            }
            checkbox.setChecked(state.agreed);
        } else {
            checkbox.setChecked(false);
        }

        TextView textView2 = (TextView) view.findViewById(R.id.bycw_sdk_tv10);
        SpannableString s = new SpannableString("我已阅读并同意《用户协议》和《隐私政策》");
        s.setSpan(new LinkClickSpan(() -> saveFormState(view, checkbox, 1)), 7, 13, 33);
        s.setSpan(new LinkClickSpan(() -> saveFormState(view, checkbox, 2)), 14, 20, 33);

        textView2.setText(s);
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        textView2.setHighlightColor(0);
        textView2.setOnClickListener(view1 -> saveFormState(view, checkbox, 0));

        ViewGroup viewGroup = (ViewGroup) checkbox.getParent();
        view.post(() -> expandTouchArea(checkbox, viewGroup));
    }

    public final void showNoticeDetail(Announcement announcement)
    {
        if (announcement == null) {
            return;
        }
        currentPage = 23;
        noticeDetailShown = true;
        currentNotice = announcement;
        View view = addContent(R.layout.bycw_sdk_fragment_noticedetail);
        BycwTitleView titleView = (BycwTitleView) view.findViewById(R.id.bycw_sdk_titleView);
        titleView.updateTitle(newsMode ? "资讯" : "公告", R.color.bycw_sdk_font_33, false);
        titleView.getClose().setOnClickListener(view2 -> {
            noticeDetailShown = false;
            currentNotice = null;
            closePage(23);
        });
        ((TextView) view.findViewById(R.id.bycw_sdk_tv1)).setText(announcement.title);
        ((TextView) view.findViewById(R.id.bycw_sdk_tv2)).setText(announcement.date);
        WebView webView = (WebView) view.findViewById(R.id.bycw_sdk_webview);
        noticeWebView = webView;
        configureWebView(webView, false);
        String text = announcement.content;
        webView.loadDataWithBaseURL(null, text == null ? "" : text, "text/html", "UTF-8", null);
    }

    public final void startLoading(TextView textview, View view)
    {
        if (loadingMore || !hasMore) return;
        loadingMore = true;
        textview.setText("正在加载");
        LoginPresenter presenter = this.presenter;
        if (!presenter.pageLoading) {
            presenter.pageLoading = true;
            int nextPage = Math.max(1, presenter.page + 1);
            long listVersion = presenter.listVersion;
            presenter.setLoading(true);
            SdkApi api = presenter.api;
            PageLoadCallback callback = new PageLoadCallback(presenter, listVersion, nextPage);
            ((SdkApiClient) api).loadPage(nextPage, callback);
        }
    }

    public final LinearLayout createCheckRow(boolean checked)
    {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(0);
        row.setGravity(17);
        int width = Math.round(getResources().getDisplayMetrics().density * 20.0F);
        int height = Math.round(getResources().getDisplayMetrics().density * 20.0F);
        row.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        row.addView(ScreenUtil.createText(this, "", 13.0F, ScreenUtil.GREEN, true));
        setRowChecked(row, checked);
        return row;
    }

    public final void runWhenLaidOut(View view)
    {
        if (view == null || rootFrame == null) return;
        Runnable runnable = () -> centerWithAspect(view);
        if (rootFrame.getWidth() > 0 && rootFrame.getHeight() > 0) {
            runnable.run();
        } else {
            rootFrame.post(runnable);
        }
    }

    public final void submitNickname(EditText nicknameEdit, EditText extraEdit, View contentView)
    {
        LoginPresenter presenter = this.presenter;
        String nicknameText = nicknameEdit.getText().toString().trim();
        String extraText = extraEdit.getText().toString().trim();
        if (nicknameText != null && nicknameText.length() != 0) {
            presenter.setLoading(true);
            SdkApi api = presenter.api;
            NicknameCallback callback = new NicknameCallback(presenter);
            ((SdkApiClient) api).updateNickname(nicknameText, extraText, callback);
            return;
        }
        presenter.displayError("昵称不能为空");
    }

    public final void setSectionEnabled(boolean enabled)
    {
        if (couponBar == null) {
            return;
        }
        couponBar.setAlpha(enabled ? 1.0F : 0.6F);
        if (couponCountView != null) {
            couponCountView.setTextColor(enabled ? ScreenUtil.GREEN : ScreenUtil.TEXT_LIGHT);
        }
        if (couponArrow != null) {
            couponArrow.setTextColor(ScreenUtil.TEXT_LIGHT);
        }
        if (enabled) {
            couponBar.setClickable(true);
            couponBar.setOnClickListener(view -> {
                if (couponContainer == null || couponArrow == null) {
                    return;
                }
                couponsExpanded = couponContainer.getVisibility() != View.VISIBLE;
                couponContainer.setVisibility(couponsExpanded ? View.VISIBLE : View.GONE);
                couponArrow.setText(couponsExpanded ? "▸" : "▾");
            });
            return;
        }
        couponBar.setOnClickListener(null);
        couponBar.setClickable(false);
        couponsExpanded = false;
        if (couponContainer != null) {
            couponContainer.setVisibility(View.GONE);
        }
        if (couponArrow != null) {
            couponArrow.setText("▾");
        }
    }

    public final void showPaymentPage(final PayResult data)
    {
        int savedPage;
        if ("wallet".equals(getIntent().getStringExtra("bycw_sdk_mode"))) {
            savedPage = currentPage == 16 ? 16 : 0;
        } else {
            savedPage = 0;
        }
        this.payReturnPage = savedPage;

        // A full page is used when the result asks for it or the URL carries ispc / is_pc = 1, true or yes
        boolean pcMode = false;
        if (!data.needsPicDisplay()) {
            if (data.needsPcDisplay()) {
                pcMode = true;
            } else {
                String paymentUrl = data.getPaymentUrl();
                if (paymentUrl != null && !paymentUrl.isEmpty()) {
                    Uri uri = Uri.parse(paymentUrl);
                    Set<String> queryParameterNames = uri.getQueryParameterNames();
                    if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                        for (String name : queryParameterNames) {
                            if (name == null || !"ispc".equalsIgnoreCase(name) && !"is_pc".equalsIgnoreCase(name)) {
                                continue;
                            }
                            String queryParameter = uri.getQueryParameter(name);
                            if (queryParameter == null) {
                                continue;
                            }
                            String value = queryParameter.trim().toLowerCase(Locale.US);
                            if ("1".equals(value) || "true".equals(value) || "yes".equals(value)) {
                                pcMode = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        boolean originalIsLand = this.getResources().getConfiguration().orientation == 2;

        int resId = pcMode
                ? (originalIsLand ? R.layout.bycw_sdk_activity_pay_land : R.layout.bycw_sdk_activity_pay)
                : R.layout.bycw_sdk_activity_pay_window;
        View content = this.inflatePage(resId);

        if (!pcMode) {
            View payWindow = content.findViewById(R.id.bycw_sdk_payWindow);
            if (data.needsPicDisplay()) {
                this.postLayoutAdjust(payWindow);
            } else {
                this.runWhenLaidOut(payWindow);
            }
        }

        BycwTitleView titleView = (BycwTitleView) content.findViewById(R.id.bycw_sdk_titleView);
        titleView.updateTitle("充值中心", R.color.bycw_sdk_white, false);
        titleView.getClose().setOnClickListener(v -> this.onPayCancelled(data));

        TextView discountView = (TextView) content.findViewById(R.id.bycw_sdk_tvDiscount);
        if (discountView != null) {
            discountView.setVisibility(View.GONE);
        }

        WebView payWebView = (WebView) content.findViewById(R.id.bycw_sdk_webView);
        View imagePanel = content.findViewById(R.id.bycw_sdk_payImagePanel);
        ImageView payImage = (ImageView) content.findViewById(R.id.bycw_sdk_payImage);

        this.payPageShown = true;

        if (data.needsPicDisplay()) {
            if (payWebView != null) payWebView.setVisibility(View.GONE);
            if (imagePanel != null) imagePanel.setVisibility(View.VISIBLE);

            String imageData = "";
            String paymentUrl = data.getPaymentUrl();
            if (payImage != null) {
                if (paymentUrl != null) {
                    imageData = paymentUrl.trim();
                }
                if (imageData.length() != 0
                        && (isHttpUrl(imageData)
                        || imageData.startsWith("data:image")
                        || imageData.length() >= 32 && imageData.matches("[A-Za-z0-9+/=\\r\\n]+"))) {
                    ImageLoader.displayQr(payImage, imageData, null);
                    if (this.wallet == null) {
                        this.presenter.loadWallet();
                    }
                    return;
                }
            }
            this.onPayResult(new PayResult(
                    data.getOrderId(),
                    PayResult.Status.FAILED,
                    "支付图片无效"
            ));
            return;
        }

        if (payWebView != null) payWebView.setVisibility(View.VISIBLE);
        if (imagePanel != null) imagePanel.setVisibility(View.GONE);

        this.payWebView = payWebView;

        if (!isHttpUrl(data.getPaymentUrl())) {
            this.onPayResult(new PayResult(
                    data.getOrderId(),
                    PayResult.Status.FAILED,
                    "支付地址无效"
            ));
            return;
        }

        this.configureWebView(payWebView, true);

        payWebView.getSettings().setDomStorageEnabled(true);
        payWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        payWebView.getSettings().setMixedContentMode(
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        );
        payWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        String originalUa = payWebView.getSettings().getUserAgentString();
        if (pcMode) {
            String desktopUa = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) "
                    + "AppleWebKit/537.36 (KHTML, like Gecko) "
                    + "Chrome/120.0.0.0 Safari/537.36";
            payWebView.getSettings().setUserAgentString(desktopUa);
            payWebView.getSettings().setUseWideViewPort(true);
            payWebView.getSettings().setLoadWithOverviewMode(true);

            Log.i(
                    "BycwPay",
                    "payment open mode=pc"
                            + " isPc=" + data.getIsPc()
                            + " ua=" + payWebView.getSettings().getUserAgentString()
            );
        } else {
            String mobileUa = originalUa
                    .replace("; wv", "")
                    .replace(" Version/4.0", "");
            payWebView.getSettings().setUserAgentString(mobileUa);

            Log.i(
                    "BycwPay",
                    "payment open mode=mobile"
                            + " isPc=" + data.getIsPc()
                            + " ua=" + payWebView.getSettings().getUserAgentString()
            );
        }

        payWebView.setWebChromeClient(new PayChromeClient(this, data));
        payWebView.addJavascriptInterface(new NativeBridge(this, data), "BycwNative");
        payWebView.setWebViewClient(new PayWebViewClient(this));

        Bundle bundle = this.payWebState;
        if (bundle == null || payWebView.restoreState(bundle) == null) {
            payWebView.loadUrl(data.getPaymentUrl());
        }

        this.payWebState = null;

        if (this.wallet == null) {
            this.presenter.loadWallet();
        }
    }

    public final void openExternalUrl(String url)
    {
        payStarted = false;

        try {
            if (!url.startsWith("intent://")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            }
        } catch (Exception e) {
            showErrorToast("未找到可打开该链接的应用");
            return;
        }
        try {
            Intent intent = Intent.parseUri(url, 1);
            if (intent.resolveActivity(getPackageManager()) == null) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            }
            startActivity(intent);
            return;
        } catch (Exception e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return;
            } catch (Exception exception) {
                // reported below
            }
        }
        showErrorToast("未找到可打开该链接的应用");
    }

    public final void saveFormState(View root, CheckBox agreeBox, int hintIndex)
    {
        int page = currentPage;
        FormState store = null;

        if (page == 3) store = accountForm;
        else if (page == 4) store = phoneForm;
        else if (page == 5) store = nameForm;
        else if (page == 2) store = registerForm;

        if (store != null) {
            if (page == 3) {
                store.account = ((EditText) root.findViewById(R.id.bycw_sdk_edtUser)).getText().toString().trim();
                store.credential = ((EditText) root.findViewById(R.id.bycw_sdk_edtPwd)).getText().toString().trim();
            } else if (page == 4) {
                store.account = ((EditText) root.findViewById(R.id.bycw_sdk_edtPhone)).getText().toString().trim();
                store.credential = ((EditText) root.findViewById(R.id.bycw_sdk_edtCode)).getText().toString().trim();
            } else if (page == 5) {
                store.account = ((EditText) root.findViewById(R.id.bycw_sdk_edtName)).getText().toString().trim();
                store.credential = ((EditText) root.findViewById(R.id.bycw_sdk_edtPwd)).getText().toString().trim();
            }
            store.agreed = agreeBox.isChecked();
            store.saved = true;
        }

        returnPage = currentPage;
        agreementType = hintIndex;
        presenter.showPage(26);
    }

    public final void buildPayFooter()
    {
        View line = new View(this);
        line.setBackgroundColor(ScreenUtil.BORDER);
        actionContainer.addView(line, new LinearLayout.LayoutParams(-1, 1));
        ScreenUtil.addSpacer(actionContainer, 10);

        LinearLayout row = createRowLayout();
        row.setPadding(0, Math.round(getResources().getDisplayMetrics().density * 2.0F),
                0, Math.round(getResources().getDisplayMetrics().density * 4.0F));

        LinearLayout amountInfo = new LinearLayout(this);
        amountInfo.setOrientation(1);
        amountInfo.addView(ScreenUtil.createText(this, "实付", 13.0F, ScreenUtil.TEXT_LIGHT, false));

        amountText = ScreenUtil.createText(this, "¥0.00", 22.0F, ScreenUtil.GREEN, true);
        amountInfo.addView(amountText);
        row.addView(amountInfo, createWeightParams());

        Button confirm = ScreenUtil.createButton(this, "确认支付", true);
        confirm.setLayoutParams(new LinearLayout.LayoutParams(
                Math.round(getResources().getDisplayMetrics().density * 160.0F),
                Math.round(getResources().getDisplayMetrics().density * 48.0F)
        ));
        confirmButton = confirm;
        confirm.setOnClickListener(view -> confirmPay());
        row.addView(confirm);
        actionContainer.addView(row);
    }

}
