/*
 * Robolectric tests of the screen's user-centre side. Each test starts a local AccountBackend,
 * initialises the facade against it and logs player1 in directly through the client. It then calls
 * a facade entry point on a bare game activity and builds SdkActivity from the intent that call
 * started. Progress is read from the screen's currentPage, from fields the screen fills once data
 * arrives, and from toasts and dialogs; every wait goes through SdkTestSupport.await so background
 * calls and the main looper can finish. Backend state such as coins, coupons, site JSON, SMS codes
 * and feedback is seeded before a page opens and read back afterwards.
 */
package com.dalrenex.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrenex.backend.AccountBackend;
import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.R;
import com.dalrenex.sdk.RoleInfo;
import com.dalrenex.sdk.SdkTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The user centre, the wallet and the pages they and the account settings open, for a logged-in player. */
@RunWith(RobolectricTestRunner.class)
public class SdkActivityCentreTest {
    private AccountBackend backend;
    private Activity game;
    private SdkActivity screen;
    /**
     * Collects what the facade result callbacks report, in arrival order; several tests compare it
     * whole at the end.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset comes first so that state left in the singleton by an earlier test cannot leak
        // into this test's init and login.
        SdkTestSupport.resetFacade();
        backend = new AccountBackend();
        backend.addApp("app-1", "key-1", "", "");
        backend.site.put("coinChannels", new JSONArray().put(new JSONObject().put("payKey", "wx").put("payType", "h5")
                .put("payWay", "weixin").put("payName", "微信支付")));
        SdkTestSupport.setBaseUrl(backend.url());
        // setUp fails here if init reports an error code, before any login or page is attempted.
        assertEquals("init", SdkTestSupport.init("app-1", "key-1"));
        SdkTestSupport.logIn("player1", "secret1");
        // The game is a plain Activity. Facade calls start SdkActivity from it, and its shadow
        // keeps the started intent for open().
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test gets its own backend; closing it here ends this one before the next setUp
        // creates another.
        backend.close();
    }

    /** The system starts the screen that the facade call launched; waits for its first page. */
    private void open(int page) throws InterruptedException {
        // getNextStartedActivity takes the intent off the shadow's queue, so each facade call
        // pairs with exactly one open. Building from that intent gives the screen the extras the
        // facade put in.
        screen = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        awaitPage(page);
    }

    private void awaitPage(int page) throws InterruptedException {
        // await ends silently on timeout, so this assertEquals is what reports a page that never
        // appeared.
        SdkTestSupport.await(() -> screen.currentPage == page);
        assertEquals(page, screen.currentPage);
    }

    /** Opens the user centre and waits for the account to load. */
    private void openCentre() throws InterruptedException {
        BaiYouSdk.getInstance().openFloatPanel(game, SdkTestSupport.result(events));
        // The account info is filled in after page 6 is shown, hence the second wait before any
        // test reads the centre's fields.
        open(6);
        SdkTestSupport.await(() -> screen.accountInfo != null);
    }

    /** Taps the entry at position of one of the centre's grids or of its settings list. */
    private void tapEntry(int listId, int position) {
        AbsListView list = screen.findViewById(listId);
        // Builds a fresh row view from the adapter instead of finding it on screen. The click runs
        // whatever listener the adapter attaches at that position, even if the row is not laid
        // out.
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** Opens the account settings, a floating-menu entry, and waits for the account to load. */
    private void openSettings() throws InterruptedException {
        BaiYouSdk.getInstance().openFloatNav(game, "账户设置", "SETTINGS", "", "", "", SdkTestSupport.result(events));
        open(19);
        // Waits on the rendered account row text, with its two spaces, so it only passes once the
        // settings page shows the loaded account.
        SdkTestSupport.await(() -> shows("账号  player1"));
    }

    /** Opens the wallet and waits until it shows the balance. */
    private void openWallet() throws InterruptedException {
        BaiYouSdk.getInstance().openWallet(game, SdkTestSupport.result(events));
        open(16);
        // The wait treats a label that begins with the currency sign as the loaded balance.
        SdkTestSupport.await(() -> text(R.id.bycw_sdk_tvCoid).startsWith("¥"));
    }

    private String text(int id) {
        // Returns an empty string instead of throwing when the id is not in the current page, so
        // await conditions can poll it while pages change.
        return screen.findViewById(id) == null ? "" : ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shows(String text) {
        // Searches every text in the activity's window, so it sees whatever page is swapped in,
        // but not dialogs, which have their own windows.
        return SdkTestSupport.texts(screen.getWindow().getDecorView()).contains(text);
    }

    private void tap(String label) {
        SdkTestSupport.tap(screen.getWindow().getDecorView(), label);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** On the bind-phone page: asks for a code to phone. */
    private void sendBindCode(String phone) throws InterruptedException {
        awaitPage(21);
        type(R.id.bycw_sdk_edtPhone, phone);
        screen.findViewById(R.id.bycw_sdk_tvCode).performClick();
        // The toast is the sign that the code request went through; tests then read the code with
        // lastSmsCode.
        awaitToast("验证码已发送");
    }

    private void awaitToast(String text) throws InterruptedException {
        // ShadowToast keeps only the most recent toast, so a toast with the same text left by an
        // earlier step would satisfy this wait at once.
        SdkTestSupport.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private String clipboard() {
        // Reads the first item of the primary clip; getPrimaryClip returns null if nothing was
        // copied, and the call chain then throws.
        return ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    @Test
    public void userCentreShowsTheAccountSubAccountAndBalances() throws Exception {
        // Coins are added before opening so the centre's first load already carries them. The
        // doubles 12.5 and 3 appear as "12.5" and "3.0".
        backend.addCoins("player1", 12.5, 3);
        openCentre();

        assertEquals("账号:player1", text(R.id.bycw_sdk_tvName));
        assertEquals("小号:player1-1", text(R.id.bycw_sdk_tvAccount));
        assertEquals("12.5", text(R.id.bycw_sdk_tvCoin));
        assertEquals("3.0", text(R.id.bycw_sdk_tvBind));
        // A single "ok" shows that openFloatPanel's callback fired once.
        assertEquals("[ok]", events.toString());
    }

    @Test
    public void paidRechargeShowsInTheWalletTheRecordsAndTheBalanceDetails() throws Exception {
        openWallet();
        assertEquals("¥0.00", text(R.id.bycw_sdk_tvCoid));
        GridView amounts = screen.findViewById(R.id.bycw_sdk_gridMoney);
        // Selects the first amount; the later wait expects the balance to become 6.00 once that
        // order is paid.
        amounts.performItemClick(null, 0, 0);
        screen.findViewById(R.id.bycw_sdk_tvSubmit).performClick();
        SdkTestSupport.await(() -> screen.payPageShown);
        // The order is marked paid on the backend before the dialog is answered, so the balance
        // refresh that follows has a credit to show.
        backend.markPaid(screen.payResult.getOrderId());
        // The screen asks through an AlertDialog once the pay page is up; its positive button is
        // pressed to go on.
        SdkTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkTestSupport.await(() -> "¥6.00".equals(text(R.id.bycw_sdk_tvCoid)));
        assertEquals("¥6.00", text(R.id.bycw_sdk_tvCoid));
        screen.onBackPressed();
        // Back from the wallet finishes the whole activity instead of switching to another page.
        assertTrue(screen.isFinishing());

        // Each later facade call starts its own SdkActivity from the game, and open picks up that
        // new intent.
        BaiYouSdk.getInstance().openBalance(game, SdkTestSupport.result(events));
        open(17);
        SdkTestSupport.await(() -> screen.records != null);
        ListView records = screen.findViewById(R.id.bycw_sdk_listView);
        assertTrue(SdkTestSupport.texts(records.getAdapter().getView(0, null, records)).contains("平台币充值"));

        // Page 18 lists coin movements: the paid recharge shows as +6.0, and the second tab shows
        // the empty-list text since nothing was recorded there.
        BaiYouSdk.getInstance().openFloatNav(game, "平台币明细", "COIN_RECORDS", "", "", "", SdkTestSupport.result(events));
        open(18);
        SdkTestSupport.await(() -> shows("+6.0"));
        assertTrue(shows("平台币充值"));
        tap("绑币流水");
        SdkTestSupport.await(() -> shows("暂无记录"));

        // One "ok" each from openWallet, openBalance and openFloatNav, in that order.
        assertEquals("[ok, ok, ok]", events.toString());
    }

    @Test
    public void profileSavesTheNickname() throws Exception {
        openSettings();
        tap("个人资料");
        awaitPage(25);
        // Fields on this page are found by hint under contentLayout, not by id.
        SdkTestSupport.type(screen.contentLayout, "昵称", "勇者");
        SdkTestSupport.type(screen.contentLayout, "个人签名", "一往无前");
        tap("保存");
        awaitToast("资料已保存");
        // After the save toast the screen returns to the settings page, where the new nickname
        // then appears.
        awaitPage(19);
        SdkTestSupport.await(() -> shows("勇者"));

        assertTrue(shows("勇者"));
    }

    @Test
    public void realNameIsVerifiedFromTheSettingsAndThenReadOnly() throws Exception {
        openSettings();
        tap("实名认证");
        awaitPage(20);
        SdkTestSupport.await(() -> screen.findViewById(R.id.bycw_sdk_edtName).isEnabled());
        type(R.id.bycw_sdk_edtName, "张三");
        type(R.id.bycw_sdk_edtIDCard, "11010519491231002X");
        screen.findViewById(R.id.bycw_sdk_tvSubmit).performClick();
        awaitToast("实名认证成功");

        assertEquals("当前账号已完成实名认证。", text(R.id.bycw_sdk_tvText));
        // After success the form turns read-only: the id-card field is disabled.
        assertFalse(screen.findViewById(R.id.bycw_sdk_edtIDCard).isEnabled());
    }

    @Test
    public void phoneIsBoundThenThePasswordIsChangedBySms() throws Exception {
        openSettings();
        tap("绑定手机");
        sendBindCode("13800000009");
        // The backend keeps the last code sent to each phone, which the test types as a user
        // would.
        type(R.id.bycw_sdk_edtCode, backend.lastSmsCode("13800000009"));
        screen.findViewById(R.id.bycw_sdk_tvSure).performClick();
        awaitToast("手机号已绑定");
        // Binding returns to page 6. Waiting for the phone on accountInfo makes sure the reloaded
        // account carries the binding before the next step.
        awaitPage(6);
        SdkTestSupport.await(() -> screen.accountInfo != null && "13800000009".equals(screen.accountInfo.phone));

        // Position 1 of the settings list opens the password-change page, 22, which needs the
        // account loaded before a code can be asked for.
        tapEntry(R.id.bycw_sdk_listView, 1);
        awaitPage(22);
        SdkTestSupport.await(() -> screen.account != null);
        screen.findViewById(R.id.bycw_sdk_tvCode).performClick();
        SdkTestSupport.await(() -> backend.lastSmsCode("13800000009") != null);
        type(R.id.bycw_sdk_edtCode, backend.lastSmsCode("13800000009"));
        type(R.id.bycw_sdk_edtPsw, "secret2");
        type(R.id.bycw_sdk_edtPswConfirm, "secret2");
        screen.findViewById(R.id.bycw_sdk_tvSure).performClick();
        awaitToast("密码已修改");
        awaitPage(6);

        // The final check: logIn throws AssertionError if the backend rejects the new password.
        SdkTestSupport.logIn("player1", "secret2");
    }

    @Test
    public void rolesOfTheSubAccountAreListed() throws Exception {
        // The role is reported before settings open, so the role page has it to list.
        BaiYouSdk.getInstance().reportRole(new RoleInfo.Builder().serverId("s1").serverName("一区").charId("c1")
                .roleName("hero").level(12).build(), SdkTestSupport.result(events));
        openSettings();
        tap("角色信息");
        awaitPage(24);
        SdkTestSupport.await(() -> shows("hero"));

        // Server name and level are shown together on one line.
        assertTrue(shows("一区 · 12 级"));
    }

    @Test
    public void customerServiceShowsTheContactsAndCopiesTheQq() throws Exception {
        backend.site.put("about", new JSONObject().put("phone", "400-000-0000").put("qq", "123456"));
        openCentre();
        // Entry 2 of the third grid opens page 27, filled from the site's about object seeded
        // above.
        tapEntry(R.id.bycw_sdk_grid3, 2);
        awaitPage(27);
        SdkTestSupport.await(() -> shows("客服 QQ"));
        assertTrue(shows("400-000-0000"));
        tap("客服 QQ");

        assertEquals("123456", clipboard());
        assertEquals("QQ 号已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutPageSendsFeedback() throws Exception {
        backend.site.put("about", new JSONObject().put("version", "2.3.0"));
        openCentre();
        tapEntry(R.id.bycw_sdk_grid3, 3);
        awaitPage(28);
        SdkTestSupport.await(() -> shows("版本 2.3.0"));
        tap("意见反馈");
        awaitPage(29);
        SdkTestSupport.type(screen.contentLayout, "反馈标题", "闪退");
        SdkTestSupport.type(screen.contentLayout, "反馈内容", "进入副本时闪退");
        tap("提交反馈");
        awaitToast("感谢您的反馈");
        awaitPage(28);

        // The backend records each feedback as a JSON object; only the first one's content is
        // checked.
        assertEquals("进入副本时闪退", backend.feedback().getJSONObject(0).getString("content"));
    }

    @Test
    public void welfareCentreCopiesAGiftCodeAndListsCouponsByStatus() throws Exception {
        backend.site.put("giftPacks", new JSONArray().put(new JSONObject().put("id", "g1").put("title", "新手礼包")
                .put("detail", "金币 x100").put("code", "GIFT-001")));
        // One coupon expires far in the future and one in the past, so each status tab has exactly
        // one coupon to show.
        backend.grantCoupon("player1", "满减券", 6.0, "2999-12-31");
        backend.grantCoupon("player1", "过期券", 3.0, "2000-01-01");
        openCentre();
        // Entry 0 of the first grid opens page 15, which lists gift packs first.
        tapEntry(R.id.bycw_sdk_grid1, 0);
        awaitPage(15);
        SdkTestSupport.await(() -> shows("新手礼包"));
        tap("复制");
        assertEquals("GIFT-001", clipboard());
        assertEquals("礼品码已复制", ShadowToast.getTextOfLatestToast());

        tap("代金券");
        SdkTestSupport.await(() -> shows("满减券"));
        tap("已过期");
        SdkTestSupport.await(() -> shows("过期券"));

        // Switching to the expired tab replaces the list, so the still-valid coupon is no longer
        // shown.
        assertFalse(shows("满减券"));
    }

    @Test
    public void newsListAndANewsDetail() throws Exception {
        backend.site.put("news", new JSONArray().put(new JSONObject().put("id", "n1").put("title", "版本更新")
                .put("content", "<p>新版本上线</p>").put("date", "2024-05-01").put("status", 1)));
        openCentre();
        tapEntry(R.id.bycw_sdk_grid3, 0);
        awaitPage(23);
        SdkTestSupport.await(() -> screen.noticeList != null);
        ListView list = screen.findViewById(R.id.bycw_sdk_listView);
        // Clicking a row opens the detail on page 23 itself: the title goes to a text view and the
        // HTML is loaded into the WebView with loadDataWithBaseURL.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("版本更新", text(R.id.bycw_sdk_tv1));
        assertTrue(shadowOf((WebView) screen.findViewById(R.id.bycw_sdk_webview))
                .getLastLoadDataWithBaseURL().data.contains("新版本上线"));
        // Back closes the detail and stays on the list page instead of finishing the screen.
        screen.onBackPressed();

        assertFalse(screen.noticeDetailShown);
        assertEquals(23, screen.currentPage);
    }

    @Test
    public void centreFormErrors() throws Exception {
        openSettings();
        tap("个人资料");
        awaitPage(25);
        // A single space counts as an empty nickname. The toast is read without waiting, so this
        // check runs on the click itself and the page does not change.
        SdkTestSupport.type(screen.contentLayout, "昵称", " ");
        tap("保存");
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(25, screen.currentPage);

        // Back from the profile page lands on page 6, not on the settings page it came from.
        screen.onBackPressed();
        awaitPage(6);
        tapEntry(R.id.bycw_sdk_listView, 0);
        sendBindCode("13800000009");
        // A code the backend never sent is refused, and the page stays on 21.
        type(R.id.bycw_sdk_edtCode, "000000");
        screen.findViewById(R.id.bycw_sdk_tvSure).performClick();
        awaitToast("验证码错误");
        assertEquals(21, screen.currentPage);

        // openWallet starts a further SdkActivity from the game while the previous screen is still
        // open; screen now points at the wallet.
        openWallet();
        // 0.99 is under the minimum of 1, so it is rejected on the click itself and no pay page is
        // shown.
        type(R.id.bycw_sdk_edtMoney, "0.99");
        screen.findViewById(R.id.bycw_sdk_tvSubmit).performClick();
        assertEquals("最低充值 1 元", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.payPageShown);
    }
}
