package com.dalrenex.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrenex.backend.AccountBackend;
import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.R;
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

/** The platform-coin wallet, its recharge records and the balance details, opened by the game. */
@RunWith(RobolectricTestRunner.class)
public class SdkActivityWalletTest {
    private AccountBackend backend;
    private Activity game;
    private SdkActivity screen;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetFacade();
        backend = new AccountBackend();
        backend.addApp("app-1", "key-1", "", "");
        backend.site.put("coinChannels", new JSONArray().put(new JSONObject().put("payKey", "wx").put("payType", "h5")
                .put("payWay", "weixin").put("payName", "微信支付")));
        SdkTestSupport.setBaseUrl(backend.url());
        assertEquals("init", SdkTestSupport.init("app-1", "key-1"));
        SdkTestSupport.logIn("player1", "secret1");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** The system starts the screen that the facade call launched; waits for its first page. */
    private void open(int page) throws InterruptedException {
        screen = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        SdkTestSupport.await(() -> screen.loginType == page);
        assertEquals(page, screen.loginType);
    }

    private String text(int id) {
        return screen.findViewById(id) == null ? "" : ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the wallet and waits until it shows the balance. */
    private void openWallet() throws InterruptedException {
        BaiYouSdk.getInstance().openWallet(game, SdkTestSupport.result(events));
        open(16);
        SdkTestSupport.await(() -> text(R.id.bycw_sdk_tvCoid).startsWith("¥"));
    }

    @Test
    public void paidRechargeShowsInTheWalletTheRecordsAndTheBalanceDetails() throws Exception {
        openWallet();
        assertEquals("¥0.00", text(R.id.bycw_sdk_tvCoid));
        GridView amounts = screen.findViewById(R.id.bycw_sdk_gridMoney);
        amounts.performItemClick(null, 0, 0);
        screen.findViewById(R.id.bycw_sdk_tvSubmit).performClick();
        SdkTestSupport.await(() -> screen.payPageShown);
        backend.markPaid(screen.payResult.getOrderId());
        SdkTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkTestSupport.await(() -> "¥6.00".equals(text(R.id.bycw_sdk_tvCoid)));
        assertEquals("¥6.00", text(R.id.bycw_sdk_tvCoid));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        BaiYouSdk.getInstance().openBalance(game, SdkTestSupport.result(events));
        open(17);
        ListView records = screen.findViewById(R.id.bycw_sdk_listView);
        SdkTestSupport.await(() -> screen.records != null);
        assertTrue(SdkTestSupport.texts(records.getAdapter().getView(0, null, records)).contains("平台币充值"));

        BaiYouSdk.getInstance().openFloatNav(game, "平台币明细", "COIN_RECORDS", "", "", "", SdkTestSupport.result(events));
        open(18);
        SdkTestSupport.await(() -> SdkTestSupport.texts(screen.contentLayout).contains("+6.0"));
        assertTrue(SdkTestSupport.texts(screen.contentLayout).contains("平台币充值"));
        SdkTestSupport.tap(screen.contentLayout, "绑币流水");
        SdkTestSupport.await(() -> SdkTestSupport.texts(screen.contentLayout).contains("暂无记录"));

        assertEquals("[ok, ok, ok]", events.toString());
    }

    @Test
    public void rechargeUnderTheMinimumIsRefused() throws Exception {
        openWallet();
        ((EditText) screen.findViewById(R.id.bycw_sdk_edtMoney)).setText("0.99");
        screen.findViewById(R.id.bycw_sdk_tvSubmit).performClick();

        assertEquals("最低充值 1 元", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.payPageShown);
    }
}
