package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.R;
import com.dalrenex.sdk.internal.widget.BycwTitleView;

import e.AccountApi;
import e.ApiClient;
import h.ImageSaver;
import i.AccountInfo2;
import i.Announcement;
import i.CouponRecord;
import i.PlatformAccount;
import i.SdkSettings;
import i.ServiceInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import n.AboutCallback;
import n.AnnouncementCallback;
import n.DialogHelper;
import n.DiscountState;
import n.FormState;
import n.ItemClickListener;
import n.LoginPresenter;
import n.NoticeAdapter;
import n.NoticeCallback;
import n.RecordsCallback;
import n.RestoreCallback;
import n.ScreenUtil;

public final class SdkActivity extends Activity {
    private static final int VIEW_BYCW_FEEDBACK = 29;
    private static final int PERMISSION_REQUEST_CODE = 45324;

    private static final String PERM_WRITE_EXTERNAL = "android.permission.WRITE_EXTERNAL_STORAGE";

    public boolean dialogShown;
    public boolean busyLogin;
    public boolean hasMore;
    public boolean isAllMode;
    public boolean hasHtml;
    public boolean bannerFullWidth;
    public List couponRecords;
    public boolean loadedGiftMode;
    public boolean welfareRequested;
    public WebView payWebView;
    public long lastBackPressTime;
    public boolean agreementFlag;
    public Bitmap pendingBitmap;
    public TextView aboutTitleText;
    public TextView discountView;
    public boolean balanceHasMore;
    public TextView agreementText;
    public boolean hasPendingImage;
    public LoginPresenter presenter;
    public FrameLayout contentFrame;
    public FrameLayout rootFrame;
    public LinearLayout actionContainer;
    public LinearLayout contentLayout;
    public TextView titleView;
    public PayRequest payRequest;
    public ArrayList noticeList;
    public int agreementType;
    public boolean canLoadMore;
    public boolean couponsLoaded;
    public boolean isAccountFetched;
    public long amountCents;
    public ServiceInfo serviceInfo;
    public boolean aboutRequested;
    public AccountInfo2 balance;
    public ArrayList records;
    public final ArrayList listeners = new ArrayList<>();
    public final FormState listAdapterState = new FormState();
    /**
     * These labels double as the selected tab state and must equal the tab text exactly.
     */
    public String giftLabel = "礼包";
    public String unusedLabel = "未使用";
    public SdkSettings loginConfig = new SdkSettings(true, false, false, false, false, false, "", "", 0);
    /**
     * -1 matches no status (1 to 3), so the first visit to the welfare page always loads.
     */
    public int loadedStatus = -1;
    public final DiscountState discountState = new DiscountState();
    public final HashMap imageCache = new HashMap<>();

    public final void showAbout() {
        buildPage();
        titleView.setText("关于我们");
        // The about info is fetched only while aboutRequested is false. This method never sets the
        // flag.
        if (!aboutRequested) {
            LoginPresenter presenter = this.presenter;
            // Each fetch bumps its own presenter sequence and hands the new value to its callback.
            long requestId = presenter.aboutRequestSeq += 1L;
            AccountApi api = presenter.api;
            AboutCallback callback = new AboutCallback(presenter, requestId);
            ((ApiClient) api).fetchAboutInfo(callback);
        }
        int primaryColor = ScreenUtil.primaryTextColor;
        addTextLine("示例平台", 22.0F, primaryColor, true, Gravity.CENTER);
        // Falls back to the SDK's own version when service info is absent or its version is empty.
        String version = serviceInfo != null && serviceInfo.version.length() > 0 ? serviceInfo.version : BaiYouSdk.getInstance().getVersion();
        int secondaryColor = ScreenUtil.secondaryTextColor;
        addTextLine("版本 " + version, 13.0F, secondaryColor, false, Gravity.CENTER);
        if (serviceInfo != null) {
            if (serviceInfo.description.length() > 0) {
                addTextLine(serviceInfo.description, 12.0F, secondaryColor, false, Gravity.CENTER);
            }
            if (serviceInfo.footnote.length() > 0) {
                addTextLine(serviceInfo.footnote, 12.0F, secondaryColor, false, Gravity.CENTER);
            }
        }
        ScreenUtil.addSpacer(contentLayout, 16);
        // 公告：先看是否有缓存内容，有则显示，未缓存则请求
        Announcement ann = (Announcement) imageCache.get(Integer.valueOf(3));
        if (ann != null && ann.content.length() > 0) {
            final String content = ann.content;
            TextView tv = ScreenUtil.createText(this, "", 13.0F, primaryColor, false);
            // FROM_HTML_MODE_COMPACT needs API 24. LinkMovementMethod makes links in the notice
            // clickable.
            tv.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            tv.setGravity(Gravity.CENTER);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            contentLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            addTextLine("为游戏提供统一的账号、小号、角色、福利与支付服务。", 13.0F, primaryColor, false, Gravity.CENTER);
            // Fetch only when there is no entry at all. A cached entry with empty content shows
            // the fallback text and is not fetched again.
            if (ann == null) {
                LoginPresenter presenter = this.presenter;
                long requestId = presenter.contentRequestSeq += 1L;
                AccountApi api = presenter.api;
                AnnouncementCallback callback = new AnnouncementCallback(presenter, requestId);
                ((ApiClient) api).fetchContent(3, callback);
            }
        }
        ScreenUtil.addSpacer(contentLayout, 16);
        TextView feedback = createOptionView("意见反馈  ›");
        feedback.setTextSize(13.0F);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showState(VIEW_BYCW_FEEDBACK);
            }
        });
        contentLayout.addView(feedback, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ScreenUtil.addSpacer(contentLayout, 8);
    }

    public final void showAgreement() {
        View view = inflatePage(R.layout.bycw_sdk_activity_browser);
        BycwTitleView title = (BycwTitleView) view.findViewById(R.id.bycw_sdk_titleView);
        int type = this.agreementType;
        // Type 1 is the user agreement, 2 is the privacy policy, and any other value shows both
        // plus the sharing statement.
        String pageTitle = type == 1 ? "用户协议" : (type == 2 ? "隐私政策" : "协议与隐私");
        title.updateTitle(pageTitle, R.color.bycw_sdk_font_33, false);
        title.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleIntent();
            }
        });
        WebView webView = (WebView) view.findViewById(R.id.bycw_sdk_webview);
        payWebView = webView;
        configureWebView(webView, false);

        String defaultUser = "<h2>用户协议</h2><p>使用示例平台账号服务时，请遵守法律法规，不得利用平台实施侵权、欺诈或破坏游戏公平性的行为。账号及小号仅限本人使用。</p>";
        String defaultPrivacy = "<h2>隐私政策</h2><p>为完成登录、实名认证、角色管理和支付服务，平台会处理账号、手机号、实名信息、游戏角色及订单信息。敏感信息仅用于法定或明确授权的业务目的。</p>";

        String content;
        if (this.agreementType == 1) {
            Announcement ann = (Announcement) imageCache.get(Integer.valueOf(1));
            content = ann != null && ann.content.length() > 0 ? ann.content : defaultUser;
        } else if (this.agreementType == 2) {
            Announcement ann = (Announcement) imageCache.get(Integer.valueOf(2));
            content = ann != null && ann.content.length() > 0 ? ann.content : defaultPrivacy;
        } else {
            Announcement userAnn = (Announcement) imageCache.get(Integer.valueOf(1));
            Announcement privacyAnn = (Announcement) imageCache.get(Integer.valueOf(2));
            String user = userAnn != null && userAnn.content.length() > 0 ? userAnn.content : defaultUser;
            String privacy = privacyAnn != null && privacyAnn.content.length() > 0 ? privacyAnn.content : defaultPrivacy;
            content = user + privacy + "<h2>个人信息共享声明</h2><p>为建立游戏会话和完成订单，必要信息会在平台后台、接入游戏及支付服务商之间传递。游戏方不得仅凭客户端回调确认身份或发货。</p>";
        }
        // Content is rendered before the fetches below run, so the first display always comes from
        // the cache or the built-in defaults.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        // 异步加载最新协议内容
        if (type != 2 && !imageCache.containsKey(Integer.valueOf(1))) {
            LoginPresenter presenter = this.presenter;
            long requestId = presenter.contentRequestSeq += 1L;
            AccountApi api = presenter.api;
            AnnouncementCallback callback = new AnnouncementCallback(presenter, requestId);
            ((ApiClient) api).fetchContent(1, callback);
        }
        if (type != 1 && !imageCache.containsKey(Integer.valueOf(2))) {
            LoginPresenter presenter = this.presenter;
            long requestId = presenter.contentRequestSeq += 1L;
            AccountApi api = presenter.api;
            AnnouncementCallback callback = new AnnouncementCallback(presenter, requestId);
            ((ApiClient) api).fetchContent(2, callback);
        }
    }

    public final boolean saveImage(View source) {
        ImageView imageView = (ImageView) source;
        ExecutorService executor = ImageSaver.executor;
        Bitmap bitmap = null;
        Drawable drawable;
        // Only a BitmapDrawable can be saved. A recycled or zero-sized bitmap is treated as not
        // yet loaded.
        if (imageView != null && (drawable = imageView.getDrawable()) instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && (bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            showErrorToast("图片尚未加载完成");
            // Returns true on every path, including when nothing is saved.
            return true;
        }
        // API 29 and above save without asking for the legacy storage permission. Below that, the
        // image is saved directly only when the permission is already granted (0 is
        // PERMISSION_GRANTED).
        if (Build.VERSION.SDK_INT >= 29 || Build.VERSION.SDK_INT >= 29 || checkSelfPermission(PERM_WRITE_EXTERNAL) == 0) {
            saveBitmapToGallery(bitmap);
        } else {
            // The bitmap is copied so it is still usable when the permission result comes back. If
            // the copy returns null or throws, the original is kept. A recycled bitmap leaves
            // pendingBitmap null.
            Bitmap copy = null;
            if (!bitmap.isRecycled()) {
                Bitmap.Config config = bitmap.getConfig();
                // Bitmap.copy needs a concrete config, and getConfig can return null for some
                // bitmaps.
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }
                try {
                    Bitmap duplicate = bitmap.copy(config, false);
                    copy = duplicate != null ? duplicate : bitmap;
                } catch (RuntimeException ignored) {
                    // Fall back to the original bitmap.
                    copy = bitmap;
                }
            }
            pendingBitmap = copy;
            // The request code must match the one checked when the permission result arrives.
            requestPermissions(new String[] { PERM_WRITE_EXTERNAL }, PERMISSION_REQUEST_CODE);
        }
        return true;
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final void confirmPay() {
        // The same submission runs either right away or from the dialog's confirm button.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                submitPay();
            }
        };
        // A zero amount is paid entirely by deductions, so ask for confirmation first.
        if (payRequest != null && !isBlank(payRequest.getCharId()) && lastBackPressTime <= 0L) {
            DialogHelper.showConfirmDialog(this, "确认支付", "实付 0 元，将使用抵扣完成支付，是否确认？", "确认", null, runnable);
        } else {
            runnable.run();
        }
    }

    public final void showNotice() {
        View view = addContent(R.layout.bycw_sdk_fragment_notice);
        BycwTitleView title = (BycwTitleView) view.findViewById(R.id.bycw_sdk_titleView);
        title.updateTitle(hasMore ? "资讯" : "公告", R.color.bycw_sdk_font_33, false);
        title.getClose().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showState(6);
            }
        });
        ListView list = (ListView) view.findViewById(R.id.bycw_sdk_listView);
        View empty = view.findViewById(R.id.bycw_sdk_empty);
        // A null list means notices were never loaded. A non-null empty list means they loaded
        // with no items.
        if (noticeList == null) {
            list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            // isAccountFetched allows one request from this page until something clears it.
            if (!isAccountFetched) {
                isAccountFetched = true;
                LoginPresenter presenter = this.presenter;
                boolean newsMode = hasMore;
                // Skip the request if one for the same mode is already running. Switching between
                // news and notices starts over at page 1.
                if (!presenter.noticeLoading || presenter.noticeNewsMode != newsMode) {
                    presenter.noticeLoading = true;
                    presenter.noticeNewsMode = newsMode;
                    presenter.noticePage = 1;
                    long requestId = presenter.noticeRequestSeq += 1L;
                    presenter.setLoading(true);
                    AccountApi api = presenter.api;
                    NoticeCallback callback = new NoticeCallback(presenter, requestId, newsMode);
                    ((ApiClient) api).fetchNotices(newsMode, callback);
                }
            }
            return;
        }
        empty.setVisibility(noticeList.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(noticeList.isEmpty() ? View.GONE : View.VISIBLE);
        final TextView more = (TextView) LayoutInflater.from(this).inflate(R.layout.bycw_sdk_loadmore, list, false);
        more.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore(more, view);
            }
        });
        // The footer is added before setAdapter, which older ListView versions require. Passing
        // false makes it non-selectable.
        list.addFooterView(more, null, false);
        list.setAdapter(new NoticeAdapter(this));
    }

    public final WindowInsets applyInsets(View root, WindowInsets insets) {
        View frame = rootFrame;
        if (frame != null && frame.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
            int[] sides = getSafeInsets();
            // Only touch the params when the margins change, because setLayoutParams requests a
            // new layout.
            if (params.leftMargin != sides[0] || params.rightMargin != sides[1]) {
                params.leftMargin = sides[0];
                params.rightMargin = sides[1];
                frame.setLayoutParams(params);
            }
        }
        // The action container is resized only while it is attached to contentFrame.
        if (actionContainer != null && actionContainer.getParent() == contentFrame) {
            actionContainer.setLayoutParams(createDialogParams());
        }
        // The insets are still passed on to the view's default handling.
        return root.onApplyWindowInsets(insets);
    }

    public final void recoverSmallAccount(PlatformAccount account) {
        LoginPresenter presenter = this.presenter;
        String accountId = account.accountId;
        // The success text is handed to the callback along with the presenter.
        presenter.setLoading(true);
        AccountApi api = presenter.api;
        RestoreCallback callback = new RestoreCallback(presenter, "小号已取回");
        ((ApiClient) api).recoverSubAccount(accountId, callback);
    }

    /**
     * Example at density 2: padding 48, title 88, image 480, giving a 576 × 664 box. On a 500-wide
     * screen the image becomes max(320, 500 − 96) = 404, so the width is 500. The image never goes
     * below 160dp.
     */
    public final void sizeFloatingView(View view) {
        int[] screen = computeDialogSize();

        int defaultMargin = ScreenUtil.defaultMargin;
        int padding = Math.round(getResources().getDisplayMetrics().density * 24.0F);
        int titleHeight = Math.round(getResources().getDisplayMetrics().density * 44.0F);
        int imageSize = Math.round(getResources().getDisplayMetrics().density * 240.0F);

        int doublePadding = padding * 2;
        int width = imageSize + doublePadding;
        int baseHeight = titleHeight + doublePadding;
        int height = baseHeight + imageSize;

        if (width > screen[0]) {
            imageSize = Math.max(Math.round(getResources().getDisplayMetrics().density * 160.0F), screen[0] - doublePadding);
            width = imageSize + doublePadding;
            height = baseHeight + imageSize;
        }
        if (height > screen[1]) {
            imageSize = Math.max(Math.round(getResources().getDisplayMetrics().density * 160.0F), screen[1] - titleHeight - doublePadding);
            width = Math.min(doublePadding + imageSize, screen[0]);
            height = baseHeight + imageSize;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof FrameLayout.LayoutParams)) {
            params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        } else {
            params.width = width;
            params.height = height;
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }
        view.setLayoutParams(params);
        // Clips the children to the view's outline, such as a rounded background.
        view.setClipToOutline(true);
        View payImage = (ImageView) view.findViewById(R.id.bycw_sdk_payImage);
        if (payImage != null) {
            ViewGroup.LayoutParams imageParams = payImage.getLayoutParams();
            imageParams.width = imageSize;
            imageParams.height = imageSize;
            payImage.setLayoutParams(imageParams);
        }
    }

    public final void showGiftCode() {
        buildPage();
        titleView.setText("福利中心");
        // Usage-detail mode. Going back clears the records and resets the status tab, which forces
        // a reload.
        if (isAllMode) {
            titleView.setText("代金券使用明细");
            List list = couponRecords;
            if (list != null && !list.isEmpty()) {
                for (CouponRecord record : (List<CouponRecord>) couponRecords) {
                    addRecordItem("明细", record.title, record.detail, "", (Runnable) null);
                }
            } else {
                addTextLine("暂无使用记录", 14.0F, ScreenUtil.secondaryTextColor, false, Gravity.CENTER);
            }
            View back = ScreenUtil.createButton(this, "返回代金券", false);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isAllMode = false;
                    couponRecords = null;
                    unusedLabel = "未使用";
                    showGiftCode();
                }
            });
            contentLayout.addView(back);
            return;
        }
        // Picking a tab rebuilds the whole page with the new label.
        showTabs(new String[] { "礼包", "代金券" }, giftLabel, (ItemClickListener) tab -> {
            giftLabel = tab;
            showGiftCode();
        });
        boolean giftMode = "礼包".equals(giftLabel);
        int status;
        // Any label other than 已使用 or 已过期 maps to status 1.
        if ("已使用".equals(unusedLabel)) {
            status = 2;
        } else if ("已过期".equals(unusedLabel)) {
            status = 3;
        } else {
            status = 1;
        }
        if (!giftMode) {
            showTabs(new String[] { "未使用", "已使用", "已过期" }, unusedLabel, (ItemClickListener) tab -> {
                unusedLabel = tab;
                showGiftCode();
            });
        }
        List list = couponRecords;
        // Cached records are reused only if they were loaded for the same tab and status.
        // Otherwise the page shows a loading line and requests them.
        if (list != null && loadedGiftMode == giftMode && loadedStatus == status) {
            if (list.isEmpty()) {
                addTextLine("暂无数据", 14.0F, ScreenUtil.secondaryTextColor, false, Gravity.CENTER);
            }
            for (CouponRecord record : (List<CouponRecord>) couponRecords) {
                if (giftMode) {
                    addRecordItem("礼包", record.title, record.detail, "复制", () -> copyGiftCode(record));
                    continue;
                }
                addRecordItem(unusedLabel, record.title, record.detail, "", () -> showCouponDetail(record));
            }
        } else {
            addTextLine("正在加载", 14.0F, ScreenUtil.secondaryTextColor, false, Gravity.CENTER);
            // The request is sent only while welfareRequested is false. This method sets the flag
            // but never clears it.
            if (!welfareRequested) {
                welfareRequested = true;
                LoginPresenter presenter = this.presenter;
                // Skip the request if one with the same tab and status is already in flight.
                if (!presenter.welfareLoading || presenter.welfareGiftMode != giftMode || presenter.welfareStatus != status) {
                    presenter.welfareLoading = true;
                    presenter.welfareGiftMode = giftMode;
                    presenter.welfareStatus = status;
                    long requestId = presenter.welfareRequestSeq += 1L;
                    presenter.setLoading(true);
                    RecordsCallback callback = new RecordsCallback(status, requestId, presenter, giftMode);
                    ApiClient api = (ApiClient) presenter.api;
                    // Gift packs take no status, so only the coupon request passes it.
                    if (giftMode) {
                        api.fetchGiftPacks(callback);
                        return;
                    }
                    api.fetchCoupons(status, callback);
                }
            }
        }
    }
}
