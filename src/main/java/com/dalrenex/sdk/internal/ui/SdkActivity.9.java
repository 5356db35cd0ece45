package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.R;

import applink.BoxAppLocator;

import api.AccountApi;
import api.ActivityLayoutHelper;
import api.ApiClient;
import api.ApiProvider;
import api.SavedEntry;

import image.ImageLoader;

import model.AccountInfo;
import model.Announcement;
import model.CouponInfo;
import model.LoginResultInfo;
import model.PayOrder;
import model.PlatformAccount;
import model.SdkSettings;

import widget.AccountCallback;
import widget.CouponCallback;
import widget.CouponPopupAdapter;
import widget.DetailPageCallback;
import widget.DialogHelper;
import widget.InfoGridAdapter;
import widget.LoginPresenter;
import widget.NavGridAdapter;
import widget.RecordPageCallback;
import widget.SettingListAdapter;
import java.util.ArrayList;
import java.util.List;

public final class SdkActivity extends Activity {
    public PayOrder accountInfo;
    public boolean hasMore;
    public boolean agreementFlag;
    public boolean switchPending;
    public boolean balanceRequested;
    public List channelList;
    public PaymentChannel selectedChannel;
    public boolean bannerFullWidth;
    public boolean hasHtml;
    public LoginPresenter presenter;
    public ActivityLayoutHelper couponStore;
    public int loginType;
    public FrameLayout rootFrame;
    public LinearLayout pageLayout;
    public LinearLayout channelLayout;
    public AccountInfo account;
    public PayRequest payRequest;
    public ImageView avatarView;
    public TextView accountLabel;
    public PlatformAccount selectedAccount;
    public boolean isNumberAdded;
    public ArrayList records;
    public boolean canLoadMore;
    public boolean isAccountFetched;
    public ArrayList noticeList;
    public List detailList;
    public final ArrayList listeners = new ArrayList();
    public SdkSettings loginConfig = new SdkSettings(true, false, false, false, false, false, "", "", 0);

    public final void bindCouponSelector(EditText coupon, EditText amount) {
        ArrayList entries = new ArrayList(couponStore.entries());
        // The popup works from this copy, so later changes to the store are not shown until the
        // selector is bound again.
        List dropdown = entries;
        if (entries.isEmpty()) {
            // With no saved entries the icon is removed; a touch listener from an earlier bind
            // stays attached but ignores taps because the end drawable is now null.
            coupon.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            return;
        }
        coupon.setText(((SavedEntry) entries.get(0)).username);
        amount.setText(((SavedEntry) entries.get(0)).password);
        coupon.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.bycw_sdk_ic_down, 0);
        // Tapping the end icon opens the list of saved entries.
        coupon.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Index 2 of the relative drawables is the end drawable; a tap counts only at or
                // past its left edge, e.g. width 600, paddingEnd 24 and a 48 px icon accept x ≥
                // 528.
                Drawable endDrawable = coupon.getCompoundDrawablesRelative()[2];
                float width = endDrawable == null
                        ? -1.0F
                        : coupon.getWidth() - coupon.getPaddingEnd() - endDrawable.getBounds().width();
                if (endDrawable == null || event.getX() < width) {
                    return false;
                }
                showCouponPopup(coupon, amount, dropdown);
                return true;
            }
        });
    }

    public final void showCouponPopup(final EditText coupon, final EditText amount,
                                      final List dropdown) {
        ListView menu = new ListView(this);
        menu.setAdapter(new CouponPopupAdapter(this, dropdown));
        // The popup is as wide as the field and as tall as its content (−2). Being focusable, it
        // takes key and outside touches.
        final PopupWindow popup = new PopupWindow(menu, coupon.getWidth(), -2, true);
        // −1 is opaque white.
        popup.setBackgroundDrawable(new ColorDrawable(-1));
        popup.setOutsideTouchable(true);
        menu.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            public void onItemClick(android.widget.AdapterView<?> list, View view, int index, long id) {
                SavedEntry item = (SavedEntry) dropdown.get(index);
                coupon.setText(item.username);
                amount.setText(item.password);
                popup.dismiss();
            }
        });
        popup.showAsDropDown(coupon);
    }

    public final void applyCoupon(CouponInfo coupon) {
        LoginPresenter controller = presenter;
        String couponId = coupon.id;
        // A null id, an empty id or the literal text "null" all count as missing, and a message is
        // shown instead of a request.
        if (couponId != null && couponId.length() != 0 && !"null".equals(couponId)) {
            controller.couponApplying = true;
            controller.couponFailed = false;
            controller.couponState = 99;
            // The counter is bumped before the call and its new value goes to the callback, so
            // each response carries the id of the request that made it.
            long requestId = controller.couponRequestId += 1L;
            controller.setLoading(true);
            AccountApi api = controller.api;
            CouponCallback callback = new CouponCallback(controller, requestId);
            ((ApiClient) api).loadCouponRecords(couponId, callback);
            return;
        }
        controller.showMessage("该代金券没有使用记录");
    }

    public final void openDetail(Announcement item, View button) {
        // url, and title when used, must be non-null; an empty url does nothing.
        if (item == null || item.url.length() == 0) {
            return;
        }
        // Web links open in the in-app browser with "详情" as the title when none is given; other
        // links go through openUrl.
        if (isHttpUrl(item.url)) {
            String title = item.title.length() == 0 ? "详情" : item.title;
            SdkBrowserActivity.start(this, title, item.url);
            return;
        }
        openUrl(item.url);
    }

    public final void submitPasswordReset(EditText password, EditText confirm, EditText code,
                                          View hintWrap) {
        String newValue = password.getText().toString().trim();
        String verifyValue = confirm.getText().toString().trim();
        // The two values are compared after trimming; the phone is sent as "" when no account is
        // loaded.
        if (!newValue.equals(verifyValue)) {
            showToast("两次输入的密码不一致");
            return;
        }
        LoginPresenter controller = presenter;
        AccountInfo current = account;
        controller.resetPassword(current == null ? "" : current.phone, code.getText().toString().trim(), newValue);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public final void updateChannels(List channels) {
        // Captured before channelList is replaced. The pick order is the channel from payRequest,
        // then the previously selected one, then the first in the list.
        PaymentChannel preferred = selectedChannel;
        // A null list is stored as an empty list so later size checks never see null.
        channelList = channels == null ? new ArrayList() : channels;
        if (!channelList.isEmpty()) {
            PaymentChannel match;
            if (payRequest == null) {
                match = PaymentChannel.match(channelList, preferred);
            } else {
                match = PaymentChannel.match(channelList, payRequest.getChannel());
            }
            if (match == null) {
                match = PaymentChannel.match(channelList, preferred);
            }
            selectedChannel = match == null ? (PaymentChannel) channelList.get(0) : match;
        } else {
            selectedChannel = null;
        }
        // Only the pages for these two types are rebuilt when the channel list changes.
        if (loginType == 12 || loginType == 16) {
            showPage(loginType);
        }
    }

    public static void bindPasswordToggle(EditText input) {
        input.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.bycw_sdk_ic_hidepassword, 0);
        // Tapping the end icon switches between hidden and visible password text.
        input.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                Drawable endDrawable = input.getCompoundDrawablesRelative()[2];
                float width = endDrawable == null
                        ? -1.0F
                        : input.getWidth() - input.getPaddingEnd() - endDrawable.getBounds().width();
                if (endDrawable == null || event.getX() < width) {
                    return false;
                }
                // 4080 is the input-type variation mask and 128 is the text-password variation, so
                // this is true only while the text is masked; the new type is 144 (visible
                // password) or 128, each combined with 1 (the text class).
                boolean hidden = (input.getInputType() & 4080) == 128;
                input.setInputType((hidden ? 144 : 128) | 1);
                input.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        hidden ? R.drawable.bycw_sdk_ic_showpassword
                                : R.drawable.bycw_sdk_ic_hidepassword,
                        0);
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                input.setSelection(input.length());
                return true;
            }
        });
    }

    public final void appendRecords(boolean top, List records, boolean append, boolean more) {
        // The top parameter is stored in hasMore and more in canLoadMore, so a later loadMore
        // reads both.
        hasMore = top;
        ArrayList next;
        // Appending to a list that does not exist yet also starts a fresh list.
        if (!append || (next = this.records) == null) {
            next = new ArrayList();
            this.records = next;
        }
        if (!append) {
            next.clear();
        }
        if (records != null) {
            this.records.addAll(records);
        }
        canLoadMore = more;
        // Clearing this flag lets loadMore send its next request.
        isAccountFetched = false;
        if (loginType == 23) {
            showPage(23);
        }
    }

    public final void setListHeight(ListView list, int visibleDpRows) {
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // The value is in dp and is converted here, e.g. 200 at density 2.0 gives 400 px.
        params.height = Math.round(visibleDpRows * getResources().getDisplayMetrics().density);
        list.setLayoutParams(params);
    }

    public final void layoutCard(View content) {
        if (content == null) {
            return;
        }
        View panel = content.findViewById(R.id.bycw_sdk_card);
        if (panel == null) {
            return;
        }
        int[] size = getContentSize();
        float density = getResources().getDisplayMetrics().density;
        // The panel width is the screen width minus 16 dp on each side, kept between 1 dp and 480
        // dp; at density 3 on a 1080 px screen, min(1440, 1080 − 96) = 984 px.
        int padding = Math.round(density * 16.0F);
        int panelWidth = Math.max(Math.round(density * 1.0F),
                Math.min(Math.round(density * 480.0F), size[0] - padding * 2));
        int panelHeight = clampDialogWidth(size[1]);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        params.width = panelWidth;
        params.height = panelHeight;
        panel.setLayoutParams(params);
        // The banner area is the panel height minus 48 dp, but never less than 120 dp; the banner
        // itself is 14 dp shorter and at least 1 px.
        int bannerArea = Math.max(Math.round(density * 120.0F), panelHeight - Math.round(density * 48.0F));
        int bannerWidth = computeCardWidth(content);
        int bannerHeight = Math.max(1, bannerArea - Math.round(density * 14.0F));
        ImageView banner = (ImageView) content.findViewById(R.id.bycw_sdk_ivBanner);
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            if (bannerFullWidth) {
                ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
                bannerParams.width = bannerWidth;
                bannerParams.height = bannerHeight;
                banner.setLayoutParams(bannerParams);
            } else if (banner.getDrawable() != null) {
                fitImageToWidth(banner, bannerWidth);
            } else {
                ViewGroup.LayoutParams bannerParams = banner.getLayoutParams();
                bannerParams.width = bannerWidth;
                bannerParams.height = bannerWidth;
                banner.setLayoutParams(bannerParams);
            }
        }
        WebView web = (WebView) content.findViewById(R.id.bycw_sdk_web);
        if (web != null && hasHtml) {
            // Posted so the height sync runs after the size changes above reach the layout.
            web.post(() -> syncWebHeight(web));
        }
    }

    public final void confirmRestoreAccount(PlatformAccount account) {
        DialogHelper.showConfirm(this, "恢复小号", "确认恢复“" + account.name + "”吗？", "恢复",
                null, () -> restoreSubAccount(account));
    }

    public final void handleLoginResult(PlatformAccount subAccount, LoginResultInfo result) {
        // Results that arrive after the activity is closing are dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // View references and selection are cleared before the activity finishes on either path.
        isNumberAdded = false;
        avatarView = null;
        accountLabel = null;
        selectedAccount = null;
        // userId and token must be non-null; an empty value ends the flow as a cancel instead of a
        // login.
        if (subAccount == null || result == null || result.userId.length() == 0 || result.token.length() == 0) {
            showToast("登录响应缺少有效的账号身份");
            BaiYouSdk.getInstance().dispatchLoginCancel();
            finish();
            return;
        }
        BaiYouSdk.getInstance().dispatchLogin(subAccount, result.userId, result.token);
        finish();
    }

    public final void searchByInput(EditText input, View hintWrap) {
        LoginPresenter controller = presenter;
        controller.lookupAccount(input.getText().toString().trim());
    }

    public final void submitQuery(EditText input, EditText pageInput, View hintWrap) {
        LoginPresenter controller = presenter;
        String keyword = input.getText().toString().trim();
        String page = pageInput.getText().toString().trim();
        controller.queryAccount(keyword, page);
    }

    public final void loadMore(TextView button, View hintWrap) {
        // isAccountFetched blocks repeat taps until appendRecords clears it.
        if (isAccountFetched || !canLoadMore) {
            return;
        }
        isAccountFetched = true;
        button.setText("正在加载");
        LoginPresenter controller = presenter;
        boolean top = hasMore;
        if (controller.recordLoading) {
            return;
        }
        controller.recordLoading = true;
        // The next page is never below 1, even if recordPage is 0 or negative.
        int target = Math.max(1, controller.recordPage + 1);
        // The session id is read without being bumped, so this page request belongs to the current
        // record session.
        long session = controller.recordRequestId;
        controller.setLoading(true);
        AccountApi api = controller.api;
        RecordPageCallback callback = new RecordPageCallback(target, session, controller, top);
        ((ApiClient) api).loadRecords(top, callback);
    }

    public final void loadRecordPage(boolean top, View hintWrap) {
        // Each side (top or bottom) has its own guard flag, so one side can still load while the
        // other is blocked.
        if ((top && agreementFlag) || (!top && balanceRequested)) {
            return;
        }
        if (top) {
            agreementFlag = true;
        } else {
            balanceRequested = true;
        }
        LoginPresenter controller = presenter;
        if (top ? controller.topLoading : controller.bottomLoading) {
            return;
        }
        long session = top ? controller.topRequestId : controller.bottomRequestId;
        // Page 1 is the lowest page requested; the current page is read before the loading flag is
        // set.
        int target = Math.max(1, (top ? controller.topPage : controller.bottomPage) + 1);
        if (top) {
            controller.topLoading = true;
        } else {
            controller.bottomLoading = true;
        }
        controller.setLoading(true);
        AccountApi api = controller.api;
        DetailPageCallback callback = new DetailPageCallback(target, session, controller, top);
        ((ApiClient) api).loadDetails(top, target, callback);
    }

    public final void bindChannelRow(final HorizontalScrollView scroll, final LinearLayout row,
                                     final boolean background) {
        row.removeAllViews();
        if (channelList == null || channelList.isEmpty()) {
            scroll.setVisibility(View.GONE);
            return;
        }
        scroll.setVisibility(View.VISIBLE);
        // Channel items cannot take focus, so focus changes do not scroll the row.
        scroll.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        channelLayout = row;
        // With more than four channels the row scrolls, so keep the parent from stealing the gesture.
        scroll.setOnTouchListener(new android.view.View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (channelList.size() > 4) {
                    int action = event.getActionMasked();
                    view.getParent().requestDisallowInterceptTouchEvent(
                            action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
                }
                return false;
            }
        });
        Runnable binder = new Runnable() {
            public void run() {
                renderPayChannels(scroll, row, background);
                resetScroll(scroll);
            }
        };
        // Items need the measured width, so binding waits for a layout pass when the width is
        // still 0.
        if (scroll.getWidth() > 0) {
            binder.run();
            return;
        }
        scroll.post(binder);
    }

    public final void postLayoutAdjust(final View content) {
        if (content == null || rootFrame == null) {
            return;
        }
        Runnable action = new Runnable() {
            public void run() {
                sizeFloatingView(content);
            }
        };
        // Same rule as the channel row: size now if the root is measured, otherwise after layout.
        if (rootFrame.getWidth() > 0 && rootFrame.getHeight() > 0) {
            action.run();
            return;
        }
        rootFrame.post(action);
    }

    public final void bindFastLogin(View root) {
        View row = root.findViewById(R.id.bycw_sdk_linAppLogin);
        if (row == null) {
            return;
        }
        // The row shows only when settings allow app login and the companion app is found.
        boolean visible = loginConfig.appLoginEnabled && BoxAppLocator.findApp(this) != null;
        row.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            return;
        }
        ImageView icon = (ImageView) root.findViewById(R.id.bycw_sdk_ivFastLogin);
        Drawable appIcon = BoxAppLocator.loadIcon(this);
        if (icon != null && appIcon != null) {
            icon.setImageDrawable(appIcon);
        }
        row.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                presenter.openLoginPage(2);
            }
        });
    }

    public static void resetScroll(HorizontalScrollView scroll) {
        if (scroll == null) {
            return;
        }
        scroll.scrollTo(0, 0);
        // A second reset after layout covers any scroll position applied when the new children are
        // laid out.
        scroll.post(new Runnable() {
            public void run() {
                scroll.scrollTo(0, 0);
            }
        });
    }

    public final void bindChannelItem(View item, PaymentChannel channel) {
        // This is a reference comparison; it matches only because selectedChannel is always taken
        // from channelList in updateChannels.
        boolean active = channel == selectedChannel;
        ImageView state = (ImageView) item.findViewById(R.id.bycw_sdk_ivSelect);
        state.setImageResource(active ? R.drawable.bycw_sdk_pay_radio_on : R.drawable.bycw_sdk_pay_radio_off);
        state.setVisibility(View.VISIBLE);
        item.setBackgroundResource(active ? R.drawable.bycw_sdk_pay_channel_sel : R.drawable.bycw_sdk_pay_channel_def);
    }

    public final void showUserCenter(boolean refresh) {
        // Orientation 2 is landscape, which uses the landscape layout.
        ViewGroup group = (FrameLayout) showLayout(getResources().getConfiguration().orientation == 2
                ? R.layout.bycw_sdk_activity_weal_land : R.layout.bycw_sdk_activity_weal)
                .findViewById(R.id.bycw_sdk_frame_content);
        View view = LayoutInflater.from(this).inflate(R.layout.bycw_sdk_fragment_ball, group, false);
        group.addView(view, new FrameLayout.LayoutParams(-1, -1));
        // Cached account data is loaded only once; if it cannot be read, info stays null and the
        // page shows placeholders.
        if (accountInfo == null) {
            try {
                accountInfo = ((ApiClient) ApiProvider.get()).cachedAccountInfo();
            } catch (RuntimeException e) {
                // Without cached account data the page shows placeholders.
            }
        }
        PayOrder info = accountInfo;
        ((TextView) view.findViewById(R.id.bycw_sdk_tvName)).setText("账号:".concat(info == null ? "" : info.accountName));
        ((TextView) view.findViewById(R.id.bycw_sdk_tvAccount))
                .setText(new StringBuilder("小号:")
                .append(info != null && info.subAccountName.length() != 0 ? info.subAccountName
                : BaiYouSdk.getInstance().getLoginResult() == null ? "未选择"
                : BaiYouSdk.getInstance().getLoginResult().getSubAccountName()).toString());
        ImageView head = (ImageView) view.findViewById(R.id.bycw_sdk_head);
        if (info != null && info.avatarUrl.length() != 0) {
            ImageLoader.load(head, info.avatarUrl, null);
        } else {
            head.setImageResource(R.drawable.bycw_sdk_ic_userlogin);
        }
        ((TextView) view.findViewById(R.id.bycw_sdk_tvCoin))
                .setText(info != null && info.coinBalance.length() != 0 ? info.coinBalance : "--");
        ((TextView) view.findViewById(R.id.bycw_sdk_tvCoinName))
                .setText(info != null && info.coinName.length() != 0 ? info.coinName : "平台币");
        ((TextView) view.findViewById(R.id.bycw_sdk_tvBind))
                .setText(info != null && info.bindBalance.length() != 0 ? info.bindBalance : "--");
        ((TextView) view.findViewById(R.id.bycw_sdk_tvBindName))
                .setText(info != null && info.bindCoinName.length() != 0 ? info.bindCoinName : "绑币");
        view.findViewById(R.id.bycw_sdk_tvSwitch).setOnClickListener(button -> {
            switchPending = false;
            showPage(10);
            // Subaccounts are requested only when listeners is empty.
            if (listeners.isEmpty()) {
                presenter.loadSubAccounts();
            }
        });
        View coinEnter = view.findViewById(R.id.bycw_sdk_tvCoinEnter);
        coinEnter.setVisibility(View.VISIBLE);
        coinEnter.setOnClickListener(button -> showPage(16));
        View bindEnter = view.findViewById(R.id.bycw_sdk_tvBindEnter);
        bindEnter.setVisibility(View.VISIBLE);
        bindEnter.setOnClickListener(button -> showPage(18));
        GridView navGrid = (GridView) view.findViewById(R.id.bycw_sdk_grid1);
        ArrayList navItems = new ArrayList();
        navItems.add(createNavItem("1", "礼包", navBadge(info, "1"), "res:bycw_sdk_nav_1"));
        navItems.add(createNavItem("2", "代金券", navBadge(info, "2"), "res:bycw_sdk_nav_2"));
        navItems.add(createNavItem("3", "实名认证", navBadge(info, "3"), "res:bycw_sdk_nav_3"));
        navItems.add(createNavItem("ROLES", "角色查看", "", "res:bycw_sdk_nav_4"));
        navGrid.setVisibility(navItems.isEmpty() ? View.GONE : View.VISIBLE);
        navGrid.setAdapter(new NavGridAdapter(this, navItems));
        view.findViewById(R.id.bycw_sdk_grid2).setVisibility(View.GONE);
        GridView infoGrid = (GridView) view.findViewById(R.id.bycw_sdk_grid3);
        ArrayList infoItems = new ArrayList();
        infoItems.add(createNavItem("7", "资讯公告", "", "res:bycw_sdk_nav_7"));
        infoItems.add(createNavItem("8", "充值记录", "", "res:bycw_sdk_nav_8"));
        infoItems.add(createNavItem("9", "联系客服", "", "res:bycw_sdk_nav_9"));
        infoItems.add(createNavItem("10", "关于我们", "", "res:bycw_sdk_nav_10"));
        infoGrid.setVisibility(infoItems.isEmpty() ? View.GONE : View.VISIBLE);
        infoGrid.setAdapter(new InfoGridAdapter(this, infoItems));
        ListView settingList = (ListView) view.findViewById(R.id.bycw_sdk_listView);
        ArrayList settingItems = new ArrayList();
        settingItems.add(createNavItem("11", "手机号",
                info != null && info.phone.length() > 0 ? "已绑定" : "去绑定",
                "res:bycw_sdk_ic_phonelogin"));
        settingItems.add(createNavItem("12", "修改密码", "修改密码", "res:bycw_sdk_ic_showpassword"));
        settingItems.add(createNavItem("14", "自动登录游戏", "", "res:bycw_sdk_ic_enter"));
        settingList.setVisibility(settingItems.isEmpty() ? View.GONE : View.VISIBLE);
        // The list sits inside a scrolling page, so give it the full height of its rows.
        ViewGroup.LayoutParams params = settingList.getLayoutParams();
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.bycw_sdk_45dp);
        int rowsHeight = settingItems.size() * rowHeight;
        int dividers = Math.max(0, settingItems.size() - 1);
        // The height covers every row plus the dividers between rows, e.g. three 90 px rows with 1
        // px dividers give 272 px.
        params.height = settingList.getDividerHeight() * dividers + rowsHeight;
        settingList.setLayoutParams(params);
        settingList.setAdapter(new SettingListAdapter(this, settingItems));
        ((TextView) view.findViewById(R.id.bycw_sdk_tvTitle1)).setVisibility(View.GONE);
        view.findViewById(R.id.bycw_sdk_grid4).setVisibility(View.GONE);
        if (refresh) {
            LoginPresenter controller = presenter;
            // Each refresh bumps the counter and passes the new value to the callback.
            int requestId = ++controller.accountRequestCount;
            AccountApi api = controller.api;
            AccountCallback callback = new AccountCallback(controller, requestId);
            ((ApiClient) api).loadAccountInfo(callback);
        }
    }
}
