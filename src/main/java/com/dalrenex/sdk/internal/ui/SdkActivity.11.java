package com.dalrenex.sdk.internal.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PayResult;
import com.dalrenex.sdk.R;

import model.Announcement;
import java.util.ArrayList;
import java.util.List;
import ui.FormState;
import ui.SdkWebViewClient;
import ui.LoginPresenter;
import ui.ScreenUtil;
import ui.ItemClickListener;

public final class SdkActivity extends Activity {

    public final FormState dialogHelper = new FormState();
    public final ArrayList listeners = new ArrayList();
    public LoginPresenter presenter;
    public PayRequest payRequest;
    public boolean agreementFlag;
    public List bindRecords;
    public List balanceRecords;
    public boolean bindHasMore;
    public boolean balanceHasMore;
    public boolean balanceRequested;

    public int loginType;
    public FrameLayout contentFrame;
    public LinearLayout contentLayout;
    public View contentView;
    public TextView discountView;
    public TextView couponCountView;

    public int couponFilter = -1;
    public boolean couponsLoaded;
    public boolean isAllMode;
    public List couponRecords;
    public final ArrayList selectedCoupons = new ArrayList();
    public boolean couponsLoaded3;
    public boolean bannerFullWidth;
    public boolean hasHtml;
    public List coupons;
    public ArrayList records;
    public boolean recordsHasMore;
    public long amountCents;
    public boolean busyLogin;
    public boolean busySubAccount;
    public WebView webView;

    /**
     * Width available to content inside the card, in pixels. A positive fixed card width is used
     * as is; otherwise 480dp. 40dp is then taken off, with at least 1 returned. At density 3 with
     * no fixed width: 1440 - 120 = 1320.
     */
    public final int computeCardWidth(View v) {
        View c = v == null ? null : v.findViewById(R.id.bycw_sdk_card);
        android.view.ViewGroup.LayoutParams raw =
                c == null ? null : c.getLayoutParams();
        int base;
        if (raw != null && raw.width > 0) {
            base = raw.width;
        } else {
            base = Math.round(getResources().getDisplayMetrics().density * 480.0F);
        }
        return Math.max(1, base - Math.round(getResources().getDisplayMetrics().density * 40.0F));
    }

    public final void showAnnouncement(final Announcement item, final Runnable after) {
        if (isFinishing() || isDestroyed()) {
            if (after != null) after.run();
            return;
        }
        // Counters are keyed by a hash of every announcement field, so changing any field starts a
        // fresh count and interval.
        long now = System.currentTimeMillis();
        SharedPreferences sp = getSharedPreferences("bycw_sdk_ui", MODE_PRIVATE);
        String base = item.id + "|" + item.title + "|" + item.type + "|"
                + item.content + "|" + item.intervalMinutes + "|"
                + item.maxShowCount + "|" + item.jumpType + "|" + item.imageUrl + "|" + item.jumpUrl;
        String id = Integer.toHexString(base.hashCode());
        String countKey = "announcement_count_" + id;
        String dateKey = "announcement_last_shown_" + id;
        int count = sp.getInt(countKey, 0);
        long lastShow = sp.getLong(dateKey, 0L);
        int intervalMinutes = item.intervalMinutes;
        int maxShow = item.maxShowCount;
        // 按展示次数上限和最短间隔（分钟）控制公告是否弹出
        if ((maxShow > 0 && count >= maxShow)
                || (intervalMinutes > 0 && lastShow > 0L && now - lastShow < intervalMinutes * 60000L)) {
            if (after != null) after.run();
            return;
        }
        // The count is recorded before the view is built, so an announcement counts as shown even
        // if layout fails later.
        sp.edit().putInt(countKey, count + 1).putLong(dateKey, now).apply();
        // Any previous overlay is dropped without running its callback. Only this announcement's
        // close button runs `after`.
        closeOverlay(null);
        final View v = LayoutInflater.from(this)
                .inflate(R.layout.bycw_sdk_dialog_gonggao, contentFrame, false);
        ((TextView) v.findViewById(R.id.bycw_sdk_title)).setText(
                item.title.length() == 0 ? "活动公告" : item.title);
        final ImageView iv = (ImageView) v.findViewById(R.id.bycw_sdk_ivBanner);
        WebView wv = (WebView) v.findViewById(R.id.bycw_sdk_web);
        View sc = v.findViewById(R.id.bycw_sdk_scroll);
        // Set again only when this announcement uses its WebView, so height callbacks from any
        // other WebView are ignored.
        this.webView = null;
        boolean hasBanner = item.imageUrl.length() > 0;
        String rawContent = item.content;
        String htmlLower = rawContent == null ? null : rawContent.toLowerCase();
        // 正文有可见文字，或无横幅时含图片/视频/iframe 标签，才用 WebView 展示
        boolean hasHtml = rawContent != null
                && (!Html.fromHtml(rawContent).toString()
                .replace('\u00a0', ' ').replace('\u3000', ' ')
                .replace('\u200b', ' ').trim().isEmpty()
                || !hasBanner
                && (htmlLower.contains("<img")
                || htmlLower.contains("<video")
                || htmlLower.contains("<iframe")));
        // A banner with no HTML fills the card by itself. With HTML, the banner is sized to card
        // width once loaded.
        boolean fullWidthBanner = hasBanner && !hasHtml;
        this.bannerFullWidth = fullWidthBanner;
        this.hasHtml = hasHtml;

        if (hasBanner) {
            iv.setVisibility(View.VISIBLE);
            android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
            if (lp instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) lp).gravity =
                        android.view.Gravity.CENTER_HORIZONTAL;
            }
            iv.setAdjustViewBounds(false);
            // FIT_XY is used here because fitImageToWidth later sets the exact aspect-ratio size.
            iv.setScaleType(fullWidthBanner ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
            image.ImageLoader.load(iv, item.imageUrl, () -> {
                // Skip resizing if the banner is full width or this overlay has been replaced.
                if (bannerFullWidth || contentView != v) return;
                fitImageToWidth(iv, computeCardWidth(v));
            });
            iv.setOnClickListener(bannerView -> openDetail(item, bannerView));
            iv.setOnLongClickListener(this::saveImage);
        } else {
            iv.setVisibility(View.GONE);
            iv.setOnClickListener(null);
            iv.setOnLongClickListener(null);
        }

        if (hasHtml) {
            wv.setVisibility(View.VISIBLE);
            configureWebView(wv, true);
            wv.setVerticalScrollBarEnabled(false);
            wv.setOverScrollMode(View.OVER_SCROLL_NEVER);
            wv.setWebViewClient(new SdkWebViewClient(this));
            String body = rawContent == null ? "" : rawContent;
            // 去掉首行缩进及左对齐的 inline 样式
            body = body.replaceAll("(?i)text-indent\\s*:\\s*[^;\"']+;?", "")
                    .replaceAll("(?i)text-align\\s*:\\s*left;?", "");
            String normalized = body;
            StringBuffer sb = new StringBuffer();
            java.util.regex.Matcher tag = java.util.regex.Pattern
                    .compile("(?i)<img\\b([^>]*)>").matcher(normalized);
            while (tag.find()) {
                String a = tag.group(1) == null ? "" : tag.group(1);
                // Inline styles on img are removed so the forced style below is the only one.
                a = a.replaceAll("(?i)\\sstyle\\s*=\\s*(\"[^\"]*\"|'[^']*')", "");
                // 去掉 img 的 width/height 属性，让宽度跟随卡片
                a = a.replaceAll("(?i)\\swidth\\s*=\\s*(\"[^\"]*\"|'[^']*'|\\S+)", "");
                a = a.replaceAll("(?i)\\sheight\\s*=\\s*(\"[^\"]*\"|'[^']*'|\\S+)", "");
                // quoteReplacement keeps any $ or \ in attributes from being read as group
                // references.
                tag.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(
                        "<img" + a + " style=\"width:100%!important;max-width:100%!important;"
                                + "height:auto!important;display:block;margin:8px auto;\">"));
            }
            tag.appendTail(sb);
            normalized = sb.toString();
            String css = "<style>html,body{margin:0;padding:0;background:#fff;}"
                    + "p{text-indent:0!important;text-align:left;line-height:1.65;"
                    + "font-size:14px;color:#333;margin:8px 0;}"
                    + "p:has(img){text-align:center!important;}"
                    + "img,video{display:block!important;float:none!important;"
                    + "margin:8px auto!important;width:100%!important;max-width:100%!important;height:auto!important;}</style>";
            String html;
            String low = normalized.toLowerCase();
            // CSS goes right after an existing head tag, or into a new head after the html tag.
            // Bare fragments are wrapped in a full page. The css string is used in a replacement,
            // so it must not contain $ or \.
            if (low.contains("<html")) {
                if (low.contains("<head")) {
                    html = normalized.replaceFirst("(?i)<head[^>]*>", "$0" + css);
                } else {
                    html = normalized.replaceFirst("(?i)<html[^>]*>",
                            "$0<head><meta charset=\"utf-8\"/>" + css + "</head>");
                }
            } else {
                html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
                        + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>"
                        + css + "</head><body>" + normalized + "</body></html>";
            }
            wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            this.webView = wv;
        } else {
            wv.setVisibility(View.GONE);
        }

        final Runnable finish = after;
        v.findViewById(R.id.bycw_sdk_tvClose)
                .setOnClickListener(x -> closeOverlay(finish));
        sc.setVerticalScrollBarEnabled(!fullWidthBanner);
        sc.setOverScrollMode(fullWidthBanner ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        if (hasHtml) {
            android.view.ViewGroup.LayoutParams lp = wv.getLayoutParams();
            lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            // Starting height of 160dp until applyContentHeight sets the measured one.
            lp.height = Math.round(getResources().getDisplayMetrics().density * 160.0F);
            wv.setLayoutParams(lp);
        }
        // Set before layout so the banner load callback can tell whether this overlay is still
        // current.
        contentView = v;
        layoutCard(v);
        contentFrame.addView(v, new android.widget.FrameLayout.LayoutParams(-1, -1));
        v.bringToFront();
    }

    public static void configureWebView(WebView w, boolean allowJavaScript) {
        if (w == null) return;
        w.getSettings().setJavaScriptEnabled(allowJavaScript);
        w.getSettings().setAllowFileAccess(false);
        w.getSettings().setAllowContentAccess(false);
        w.getSettings().setAllowFileAccessFromFileURLs(false);
        w.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // A process-wide setting. Debugging is on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (w.getContext().getApplicationInfo().flags
                        & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    /**
     * 80% of screen width, at most the screen less 16dp each side, never under 160dp. At density 2
     * with 1080px: min(864, 1016) = 864.
     */
    public final int clampDialogWidth(int screenW) {
        int margin = Math.round(getResources().getDisplayMetrics().density * 16.0F);
        int dialogMax = Math.round(screenW * 0.8F);
        int screenMax = Math.max(Math.round(getResources().getDisplayMetrics().density * 160.0F),
                screenW - margin * 2);
        return Math.max(Math.round(getResources().getDisplayMetrics().density * 160.0F),
                Math.min(dialogMax, screenMax));
    }

    public final void appendItems(List batch, boolean append, boolean more) {
        // Replacing rather than appending gives a new list. Anyone holding the old list keeps its
        // contents. A null batch adds nothing.
        if (!append || records == null) {
            records = new ArrayList();
        }
        if (!append) {
            records.clear();
        }
        if (batch != null) {
            records.addAll(batch);
        }
        recordsHasMore = more;
        busyLogin = false;
        // Redraw only if state 17 is the one showing.
        if (loginType == 17) {
            showState(17);
        }
    }

    public final void updateListGroup(boolean bind, List batch, boolean append, boolean more) {
        List target = bind ? bindRecords : balanceRecords;
        // When appending to an existing list, it is changed in place.
        if (!append || target == null) {
            target = new ArrayList();
        }
        if (batch != null) {
            target.addAll(batch);
        }
        if (bind) {
            bindRecords = target;
            bindHasMore = more;
            // Bind results clear agreementFlag. Balance results clear balanceRequested.
            agreementFlag = false;
        } else {
            balanceRecords = target;
            balanceHasMore = more;
            balanceRequested = false;
        }
        if (loginType == 18) {
            showState(18);
        }
    }

    public final void setCoupons(List list) {
        couponsLoaded3 = true;
        coupons = list;
        // A non-empty selection is rebuilt from the applicable coupons in the new list. The list
        // must then be non-null.
        if (!selectedCoupons.isEmpty()) {
            ArrayList kept = new ArrayList();
            for (CouponInfo c : (List<CouponInfo>) coupons) {
                if (isCouponApplicable(c)) kept.add(c);
            }
            selectedCoupons.clear();
            selectedCoupons.addAll(kept);
        }
        refreshCoupons();
        filterSelectedCoupons();
        if (loginType == 12) {
            showState(12);
        }
    }

    public final void updateSelection(boolean deleted, int filter, List loaded) {
        busySubAccount = false;
        couponsLoaded = deleted;
        couponFilter = filter;
        // A null list is stored as empty. Filter 99 switches to all mode.
        couponRecords = loaded == null ? new ArrayList() : loaded;
        isAllMode = filter == 99;
        if (loginType == 15) {
            showState(15);
        }
    }

    public final void addOptionGroup(String[] options, String selected, ItemClickListener callback) {
        LinearLayout g = createRowLayout();
        for (String s : options) {
            TextView b = createOptionView(s);
            // options must not contain null. The callback receives the clicked label.
            if (s.equals(selected)) {
                b.setBackground(ScreenUtil.roundedRect(ScreenUtil.ACCENT_COLOR, 4.0f, this));
            }
            b.setOnClickListener(view -> callback.onItemClick(s));
            g.addView(b, createWeightParams());
        }
        contentLayout.addView(g);
        ScreenUtil.addGap(contentLayout, 12);
    }

    public final void addActionRow(String leading, String title, String desc, String action,
                                   Runnable callback) {
        LinearLayout row = createRow();
        TextView ic = ScreenUtil.createText(this, leading, 12.0f, Color.rgb(112, 80, 0), true);
        ic.setGravity(Gravity.CENTER);
        ic.setBackground(ScreenUtil.roundedRect(ScreenUtil.BADGE_COLOR, 3.0f, this));
        row.addView(ic, new LinearLayout.LayoutParams(
                Math.round(54 * (getResources().getDisplayMetrics().density)), Math.round(40 * (getResources().getDisplayMetrics().density))));
        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(Math.round(10 * (getResources().getDisplayMetrics().density)), 0, Math.round(8 * (getResources().getDisplayMetrics().density)), 0);
        info.addView(ScreenUtil.createText(this, title, 14.0f, ScreenUtil.TITLE_COLOR, true));
        info.addView(ScreenUtil.createText(this, desc, 11.0f, ScreenUtil.HINT_COLOR, false));
        row.addView(info, createWeightParams());
        // action must be non-null. With an action, only its button is clickable. Without one, the
        // whole row takes the click.
        if (action.length() > 0) {
            TextView btn = createOptionView(action);
            btn.setOnClickListener(v -> {
                if (callback != null) callback.run();
            });
            row.addView(btn);
        } else if (callback != null) {
            row.setOnClickListener(v -> callback.run());
        }
        contentLayout.addView(row);
        ScreenUtil.addGap(contentLayout, 9);
    }

    public final TextView createOptionView(String label) {
        TextView b = ScreenUtil.createText(this, label, 12.0f, Color.rgb(120, 92, 0), true);
        b.setGravity(Gravity.CENTER);
        b.setPadding(Math.round(5 * (getResources().getDisplayMetrics().density)), Math.round(10 * (getResources().getDisplayMetrics().density)), Math.round(5 * (getResources().getDisplayMetrics().density)), Math.round(10 * (getResources().getDisplayMetrics().density)));
        return b;
    }

    public final void addTextLine(String text, float sp, int color, boolean bold, int alignment) {
        TextView t = ScreenUtil.createText(this, text, sp, color, bold);
        t.setGravity(alignment);
        contentLayout.addView(t, new LinearLayout.LayoutParams(-1, -2));
    }

    public final void onPayCancelled(PayResult result) {
        LoginPresenter presenter = this.presenter;
        // Increments presenter.generation and zeroes attempts and failures before reporting the
        // cancel.
        presenter.generation += 1L;
        presenter.attempts = 0;
        presenter.failures = 0;
        PayResult cancelled = new PayResult(result.getOrderId(), PayResult.Status.CANCELLED,
                "已取消支付");
        // In "pay" mode the result goes back through BaiYouSdk and the activity closes. Otherwise
        // it is shown on screen.
        if ("pay".equals(getIntent().getStringExtra("bycw_sdk_mode"))) {
            BaiYouSdk.getInstance().dispatchPay(cancelled);
            finish();
            return;
        }
        showPayResult(cancelled);
    }

    public final void requestContentHeight(WebView wv) {
        // Only the current announcement WebView is measured.
        if (wv == null || wv != webView) return;
        wv.evaluateJavascript("(function(){return Math.max(document.body?document.body.scrollHeight:0,"
                        + "document.documentElement?document.documentElement.scrollHeight:0);})();",
                value -> applyContentHeight(wv, value));
    }

    public final void applyContentHeight(WebView wv, String value) {
        // The WebView may have been replaced or destroyed before the script returned.
        if (wv != webView) return;
        int heightPx = 0;
        // The script result arrives as a string, possibly quoted or "null". Unparseable values
        // fall back to getContentHeight.
        if (value != null && !"null".equals(value)) {
            try {
                heightPx = (int) Math.round(Double.parseDouble(
                        value.replace("\"", "")));
            } catch (NumberFormatException ignored) {
            }
        }
        if (heightPx < 1) heightPx = wv.getContentHeight();
        if (heightPx < 1) return;
        // CSS pixels are converted to device pixels. A result of "500" at density 2 gives 1000,
        // then kept between 80dp and four times clampDialogWidth(getContentSize()[1]).
        int natural = Math.round(heightPx * wv.getResources().getDisplayMetrics().density);
        int maxCap = clampDialogWidth(getContentSize()[1]) * 4;
        int min = Math.round(getResources().getDisplayMetrics().density * 80.0F);
        int want = Math.max(min, Math.min(natural, maxCap));
        android.view.ViewGroup.LayoutParams lp = wv.getLayoutParams();
        // Layout params are reset only on change, to avoid needless relayouts.
        if (lp.height != want) {
            lp.height = want;
            wv.setLayoutParams(lp);
        }
    }

    /**
     * Sizes the image to targetW, keeping its aspect ratio, with height at least 1. A 1200x600
     * drawable at 900 becomes 900x450. Drawables without intrinsic size are left alone.
     */
    public static void fitImageToWidth(ImageView iv, int targetW) {
        if (iv == null || iv.getDrawable() == null || targetW <= 0) return;
        int iw = iv.getDrawable().getIntrinsicWidth();
        int ih = iv.getDrawable().getIntrinsicHeight();
        if (iw <= 0 || ih <= 0) return;
        int[] size = iw <= 0 || ih <= 0 || targetW <= 0
                ? new int[]{0, 0}
                : new int[]{targetW,
                Math.max(1, Math.round((float) ih / iw * targetW))};
        int rawW = size[0];
        int rawH = size[1];
        if (rawW <= 0 || rawH <= 0) return;
        android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = rawW;
        lp.height = rawH;
        if (lp instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) lp).gravity =
                    android.view.Gravity.CENTER_HORIZONTAL;
        }
        iv.setAdjustViewBounds(false);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setLayoutParams(lp);
    }

    public final void closeOverlay(Runnable after) {
        // The field is cleared first, so late JavaScript callbacks for this WebView are ignored.
        WebView wv = webView;
        webView = null;
        View old = contentView;
        if (old != null) {
            contentFrame.removeView(old);
            contentView = null;
        }
        // The WebView is destroyed only after its view is removed. Loading about:blank stops any
        // content still running.
        if (wv != null) {
            wv.stopLoading();
            wv.loadUrl("about:blank");
            wv.destroy();
        }
        // `after` runs whether or not an overlay was open.
        if (after != null) after.run();
    }

    public final void saveBitmapToGallery(Bitmap bitmap) {
        image.ImageSaver.saveToGallery(this, bitmap, ok -> {
            // No toast once the activity is finishing or destroyed.
            if (isFinishing() || isDestroyed()) return;
            showErrorToast(ok ? "已保存到相册" : "保存失败");
        });
    }

}
