/*
 * Static factory for views built in code, plus the shared colour palette. Sizes given in dp go
 * through the private dp helper, which multiplies by display density and rounds to whole pixels,
 * while text sizes are set in sp. Buttons and inputs share the rounded-rectangle background made
 * by roundRect, so they keep the same corner radius.
 */
package core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 代码构建页面所用的视图工厂与配色（尺寸按 dp 换算）。 */
public final class ScreenUtil {
    public static final int TEXT_PRIMARY = Color.rgb(51, 51, 51);
    public static final int TEXT_SECONDARY = Color.rgb(136, 136, 136);
    public static final int BORDER_COLOR = Color.rgb(226, 226, 226);
    /** 选中的选项卡与类型标签底色。 */
    public static final int ACCENT_COLOR = Color.rgb(255, 224, 160);
    /** 金额、已选数量与对勾等强调文字，以及主按钮底色。 */
    public static final int GREEN = Color.rgb(40, 118, 78);
    /** 已勾选的勾选框底色。 */
    public static final int PRIMARY_COLOR = Color.rgb(214, 238, 224);
    public static final int CARD_BG = Color.rgb(246, 246, 246);
    public static final int TAG_BG = Color.rgb(253, 236, 222);
    public static final int BADGE_COLOR = Color.rgb(255, 231, 160);
    /** 默认边距（dp）。 */
    public static final int defaultMargin = 16;

    private ScreenUtil() {
    }

    /**
     * Converts dp to pixels by scaling with density and rounding. For example, 44 dp at density
     * 2.75 is 121 pixels.
     */
    private static int dp(Context context, float value) {
        return Math.round(context.getResources().getDisplayMetrics().density * value);
    }

    public static TextView createText(Context context, CharSequence text, float sp, int color, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    /** 主按钮为强调色底白字，次按钮为浅底深色字。 */
    public static Button createButton(Context context, String text, boolean primary) {
        Button button = new Button(context);
        button.setText(text);
        // Turns off the platform's default upper-casing so the label shows exactly as given.
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(primary ? Color.WHITE : TEXT_PRIMARY);
        button.setBackground(roundRect(primary ? GREEN : CARD_BG, 6, context));
        // The button is full width with a fixed 44 dp height. These are LinearLayout params, so
        // the button expects a LinearLayout parent.
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 44)));
        button.setGravity(Gravity.CENTER);
        return button;
    }

    public static EditText createInput(Context context, String hint) {
        EditText input = new EditText(context);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        input.setTextColor(TEXT_PRIMARY);
        int padding = dp(context, 10);
        input.setPadding(padding, padding, padding, padding);
        input.setBackground(roundRect(CARD_BG, 6, context));
        return input;
    }

    /**
     * Inserts a blank view one pixel wide and heightDp tall to act as vertical spacing.
     */
    public static void addSpace(ViewGroup parent, int heightDp) {
        View space = new View(parent.getContext());
        parent.addView(space, new ViewGroup.LayoutParams(1, dp(parent.getContext(), heightDp)));
    }

    public static Drawable roundRect(int color, float radiusDp, Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(context, radiusDp));
        return drawable;
    }

    /** 屏幕宽度减去两侧边距，最多 maxDp。 */
    public static int dialogWidth(Context context, int maxDp, int marginDp) {
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        // The result is clamped to at least 1 pixel, so margins wider than the screen never give a
        // zero or negative width. For example, at density 2 on a 720 px screen, maxDp 320 and
        // marginDp 24 give min(640, 720 − 96 = 624) = 624.
        return Math.max(1, Math.min(dp(context, maxDp), screen - 2 * dp(context, marginDp)));
    }
}
