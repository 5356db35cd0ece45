/*
 * Drives the payment flow under Robolectric. A plain game activity calls the facade's pay, the
 * intent it starts is fed to a new SdkActivity, and the test taps confirm and answers the payment
 * page or dialogs that follow. Each callback result is appended to events as status plus message,
 * so comparing the whole list also proves that the result came exactly once. setUp must keep its
 * order: reset the facade, start a backend with one app and one channel, point the SDK at it,
 * init, then log in.
 */
package com.dalrenex.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dalrenex.backend.AccountBackend;
import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.CouponUse;
import com.dalrenex.sdk.PayRequest;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class SdkActivityPayTest {
    private AccountBackend backend;
    /**
     * Filled by the pay callback in openOrder; a second report for the same order would show up as
     * a second entry.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetFacade();
        backend = new AccountBackend();
        backend.addApp("app-1", "key-1", "", "");
        backend.site.put("channels", new JSONArray().put(new JSONObject().put("payKey", "wx").put("payType", "h5")
                .put("payWay", "weixin").put("payName", "微信支付")));
        SdkTestSupport.setBaseUrl(backend.url());
        // Init must answer "init" before logIn runs; otherwise the test stops here.
        assertEquals("init", SdkTestSupport.init("app-1", "key-1"));
        SdkTestSupport.logIn("player1", "secret1");
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private SdkActivity openOrder(PayRequest request) throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BaiYouSdk.getInstance().pay(game, request, result -> events.add(result.status + " " + result.message));
        // Robolectric does not launch the activity the facade asked for, so the screen is built
        // from the started intent by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, intent).setup().get();
        // Waiting until the button is enabled, not only present, lets every test click it straight
        // away.
        SdkTestSupport.await(() -> screen.confirmButton != null && screen.confirmButton.isEnabled());
        return screen;
    }

    /** Taps the positive button of the dialog on top, once it shows. */
    private void confirmDialog() throws InterruptedException {
        SdkTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close means a following call waits for the next dialog instead
        // of clicking this one again.
        SdkTestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void orderIsPaidOnThePaymentPageAndReportedOnce() throws Exception {
        SdkActivity screen = openOrder(new PayRequest.Builder().productName("月卡").amountFen(3000).charId("c1").build());
        assertEquals(12, screen.currentPage);
        // The amount is in fen, a hundredth of a yuan, so 3000 shows as ¥30.00.
        assertEquals("¥30.00", screen.amountText.getText().toString());

        screen.confirmButton.performClick();
        SdkTestSupport.await(() -> screen.payPageShown);
        String orderId = screen.payResult.getOrderId();
        // The payment URL is the backend's base URL plus "pay/" and the order id that the screen
        // received.
        assertEquals(backend.url() + "pay/" + orderId, screen.payResult.getPaymentUrl());

        // The order is marked paid on the backend before the dialog is answered, and only then is
        // the single SUCCESS entry expected.
        backend.markPaid(orderId);
        confirmDialog();

        assertTrue(screen.isFinishing());
        assertEquals("[SUCCESS 支付成功]", events.toString());
    }

    @Test
    public void couponsAndCoinsCoveringTheOrderPayAtOnce() throws Exception {
        String coupon = backend.grantCoupon("player1", "满减券", 10.0, "2999-12-31");
        backend.addCoins("player1", 25.0, 0);
        SdkActivity screen = openOrder(new PayRequest.Builder().productName("礼包").amountFen(3000).charId("c1")
                .buyCoinFen(2000).coupons(Collections.singletonList(new CouponUse(coupon, 1000))).build());
        // 3000 fen minus 2000 fen of coins and 1000 fen of coupon leaves 0 fen, shown as ¥0.00;
        // the text can change after the screen opens, so the test waits for it.
        SdkTestSupport.await(() -> "¥0.00".equals(screen.amountText.getText().toString()));
        assertEquals("¥0.00", screen.amountText.getText().toString());

        screen.confirmButton.performClick();
        // With nothing left to pay, no payment page is awaited; two dialogs are answered in turn
        // instead.
        confirmDialog();
        confirmDialog();

        assertEquals("[SUCCESS 支付成功]", events.toString());
    }

    @Test
    public void aWalletLinkOnThePaymentPageOpensTheWalletAsABrowserWould() throws Exception {
        SdkActivity screen = openOrder(new PayRequest.Builder().productName("月卡").amountFen(3000).charId("c1").build());
        screen.confirmButton.performClick();
        SdkTestSupport.await(() -> screen.payPageShown);
        // The wallet activity gets a VIEW filter for the alipays scheme with the DEFAULT and
        // BROWSABLE categories, so the package manager can resolve the link.
        ComponentName wallet = new ComponentName("com.example.wallet", "com.example.wallet.PayActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("alipays");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(wallet);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(wallet, filter);
        // Two simulated seconds on the main looper let the payment page's pending work run before
        // the link is handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // An intent: URI that names the scheme and package; the launch checked below happens only
        // after its confirmation dialog is answered.
        screen.confirmSchemeLaunch("intent://platformapi/startapp?orderId=1#Intent;scheme=alipays;package=com.example.wallet;end");
        confirmDialog();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.example.wallet", started.getPackage());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void closingThePaymentPageCancelsThePayment() throws Exception {
        SdkActivity screen = openOrder(new PayRequest.Builder().productName("月卡").amountFen(3000).charId("c1").build());
        screen.confirmButton.performClick();
        SdkTestSupport.await(() -> screen.payPageShown);
        // Going back from the payment page finishes the screen and reports CANCELLED once.
        screen.onBackPressed();

        assertTrue(screen.isFinishing());
        assertEquals("[CANCELLED 已取消支付]", events.toString());
    }
}
