/*
 * Acts as a game using the account SDK inside a Robolectric test against a local AccountBackend.
 * run seeds the backend with an app, login settings and payment channels, then points the SDK at
 * it. It walks init, login, queries, a role report, the user centre, a wallet recharge, an order
 * left unpaid and logout in a fixed order. Each SDK call answered through answer is followed by
 * await, which waits on the shared answered flag and clears it, so one step's answer is never
 * taken for the next. Screens the SDK starts are built from the Intent recorded on the game
 * Activity, and the player's input and taps are performed on their views.
 */
package com.dalrenex.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrenex.backend.AccountBackend;
import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.CouponInfo;
import com.dalrenex.sdk.LoginResult;
import com.dalrenex.sdk.PayRequest;
import com.dalrenex.sdk.PaymentChannel;
import com.dalrenex.sdk.R;
import com.dalrenex.sdk.RoleInfo;
import com.dalrenex.sdk.SdkConfig;
import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.SdkTestSupport;
import com.dalrenex.sdk.callback.ChannelCallback;
import com.dalrenex.sdk.callback.CouponCallback;
import com.dalrenex.sdk.callback.InitCallback;
import com.dalrenex.sdk.callback.LoginCallback;
import com.dalrenex.sdk.callback.ResultCallback;
import com.dalrenex.sdk.internal.ui.SdkActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Does the game's part with the account library under Robolectric, against the stand-in backend:
 * init, login on the SDK's screens, channel and coupon queries, a role report, the channel info,
 * the user centre, the wallet with a recharge that the example pays on the stand-in, a payment
 * left unpaid and closed, and logout. The player's taps are done here too. Run it with the
 * README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {
    private final BaiYouSdk sdk = BaiYouSdk.getInstance();
    /**
     * Set by answer and cleared by await; it is the only link between a callback and the wait that
     * follows its call.
     */
    private boolean answered;

    @Test
    public void run() throws Exception {
        // The backend is closed when run finishes or throws.
        try (AccountBackend backend = new AccountBackend()) {
            backend.addApp("demo-app", "demo-key", "cust-001", "INVITE8");
            // The startPage of 3 set here is the same number the login screen's currentPage is
            // awaited on below.
            backend.site.put("loginConfig", new JSONObject().put("userLogin", true).put("phoneLogin", true).put("startPage", 3));
            backend.site.put("channels", new JSONArray().put(new JSONObject().put("payKey", "alipay").put("payType", "h5")
                    .put("payWay", "alipay").put("payName", "支付宝")));
            // coinChannels holds the very same JSONArray as channels, so both report the one
            // entry.
            backend.site.put("coinChannels", backend.site.getJSONArray("channels"));
            // The base URL is set before init, the first call made to the SDK.
            SdkTestSupport.setBaseUrl(backend.url());
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            sdk.setAccountChangedListener(loggedIn -> print("account changed: logged in = " + loggedIn));

            // appId and clientKey are the pair registered with addApp above.
            sdk.init(RuntimeEnvironment.getApplication(), new SdkConfig.Builder().appId("demo-app").clientKey("demo-key").build(),
                    new InitCallback() {
                        @Override
                        public void onSuccess() {
                            answer("init: ok");
                        }

                        @Override
                        public void onFailure(SdkError error) {
                            answer("init: " + error.code + " " + error.message);
                        }
                    });
            await();

            // The await for this call is placed only after the screen steps below, because the
            // login screen still needs the player's input.
            sdk.login(game, new LoginCallback() {
                @Override
                public void onSuccess(LoginResult result) {
                    answer("login: " + result.subAccountName + " (user " + result.platformUserId + ")");
                }

                @Override
                public void onCancel() {
                    answer("login: cancelled");
                }

                @Override
                public void onFailure(SdkError error) {
                    answer("login: " + error.code);
                }
            });
            // Robolectric records the Activity start instead of launching it, so SdkActivity is
            // built by hand from the Intent the game recorded; the later screens are opened the
            // same way.
            SdkActivity screen = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            SdkTestSupport.await(() -> screen.currentPage == 3);
            ((EditText) screen.findViewById(R.id.bycw_sdk_edtUser)).setText("demo-player");
            ((EditText) screen.findViewById(R.id.bycw_sdk_edtPwd)).setText("demo-pass");
            ((CheckBox) screen.findViewById(R.id.bycw_sdk_cbphone)).setChecked(true);
            screen.findViewById(R.id.bycw_sdk_tvLogin).performClick();
            // Waits for currentPage to become 10 after the login tap, before the sub-account list
            // is read.
            SdkTestSupport.await(() -> screen.currentPage == 10);
            ListView subAccounts = screen.findViewById(R.id.bycw_sdk_listSmall);
            // Builds the first row's view through the list's adapter and clicks it; this needs at
            // least one sub-account in the adapter.
            subAccounts.getAdapter().getView(0, null, subAccounts).performClick();
            await();

            // The coupon is granted before queryCoupons so coupons.get(0) has an entry; an empty
            // list there, like an empty channel list, would throw IndexOutOfBoundsException inside
            // the callback.
            backend.grantCoupon("demo-player", "新手礼券", 6.0, "2999-12-31");
            sdk.queryPaymentChannels(new ChannelCallback() {
                @Override
                public void onSuccess(List<PaymentChannel> channels) {
                    answer("channels: " + channels.size() + ", first " + channels.get(0).label());
                }

                @Override
                public void onFailure(SdkError error) {
                    answer("channels: " + error.code);
                }
            });
            await();
            sdk.queryCoupons(new CouponCallback() {
                @Override
                public void onSuccess(List<CouponInfo> coupons) {
                    answer("coupons: " + coupons.size() + ", first " + coupons.get(0).couponName + " " + coupons.get(0).residueMoney + " 元");
                }

                @Override
                public void onFailure(SdkError error) {
                    answer("coupons: " + error.code);
                }
            });
            await();
            sdk.reportRole(new RoleInfo.Builder().serverId("s1").serverName("一区").charId("hero-1").roleName("勇者").level(7).build(),
                    new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            answer("role report: ok");
                        }

                        @Override
                        public void onFailure(SdkError error) {
                            answer("role report: " + error.code);
                        }
                    });
            await();
            // getChannelInfo is read with no callback and no await, once for each of the three
            // printed fields.
            print("channel info: " + sdk.getChannelInfo().status + " " + sdk.getChannelInfo().custId + " " + sdk.getChannelInfo().inviteCode);

            sdk.openFloatPanel(game, opened("user centre"));
            await();
            // The user centre is built from the Intent that openFloatPanel recorded, and its
            // fields are read only once accountInfo is set.
            SdkActivity centre = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            SdkTestSupport.await(() -> centre.accountInfo != null);
            print("user centre shows " + text(centre, R.id.bycw_sdk_tvName) + ", " + text(centre, R.id.bycw_sdk_tvAccount)
                    + ", " + text(centre, R.id.bycw_sdk_tvCoinName) + " " + text(centre, R.id.bycw_sdk_tvCoin)
                    + ", " + text(centre, R.id.bycw_sdk_tvBindName) + " " + text(centre, R.id.bycw_sdk_tvBind));
            centre.onBackPressed();

            sdk.openWallet(game, opened("wallet"));
            await();
            SdkActivity wallet = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            // text returns an empty string while a view is missing, so this wait goes on until the
            // balance text starts with ¥ and account is set.
            SdkTestSupport.await(() -> text(wallet, R.id.bycw_sdk_tvCoid).startsWith("¥") && wallet.account != null);
            print("wallet shows balance " + text(wallet, R.id.bycw_sdk_tvCoid) + " for " + text(wallet, R.id.bycw_sdk_tvAccount));
            ((EditText) wallet.findViewById(R.id.bycw_sdk_edtMoney)).setText("30");
            wallet.findViewById(R.id.bycw_sdk_tvSubmit).performClick();
            SdkTestSupport.await(() -> wallet.payPageShown);
            print("recharge order " + wallet.payResult.getOrderId() + " waits for payment; the example pays it on the stand-in");
            // markPaid makes the backend treat the recharge order as paid. The wallet is then
            // expected to show a dialog, and its positive button is tapped.
            backend.markPaid(wallet.payResult.getOrderId());
            SdkTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The wait ends only on an exact ¥30.00, which is the 30 typed into the amount field,
            // shown with two decimals.
            SdkTestSupport.await(() -> "¥30.00".equals(text(wallet, R.id.bycw_sdk_tvCoid)));
            print("wallet shows balance " + text(wallet, R.id.bycw_sdk_tvCoid) + " after the recharge");
            wallet.onBackPressed();

            // amountFen 3000 is 3000 fen, which is 30.00 yuan. The await for this callback comes
            // only after the order screen is left unpaid.
            sdk.pay(game, new PayRequest.Builder().productName("月卡").amountFen(3000).charId("hero-1").build(),
                    result -> answer("pay: " + result.status + " " + result.message));
            SdkActivity order = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
            // confirmButton is null until the screen builds it, hence the null check before
            // isEnabled.
            SdkTestSupport.await(() -> order.confirmButton != null && order.confirmButton.isEnabled());
            order.confirmButton.performClick();
            SdkTestSupport.await(() -> order.payPageShown);
            print("order " + order.payResult.getOrderId() + " waits for payment at " + order.payResult.getPaymentUrl());
            // Backs out without paying; the await that follows collects pay's answer, printed with
            // its status and message.
            order.onBackPressed();
            await();

            // logout has no callback and no await; any line that follows comes from the
            // account-changed listener set above.
            sdk.logout();
        }
    }

    private ResultCallback opened(String screen) {
        // Builds a callback that reports the named screen through answer, so openFloatPanel and
        // openWallet fit the same await pattern.
        return new ResultCallback() {
            @Override
            public void onSuccess() {
                answer(screen + ": opened");
            }

            @Override
            public void onFailure(SdkError error) {
                answer(screen + ": " + error.code);
            }
        };
    }

    private static String text(SdkActivity screen, int id) {
        // Returns an empty string when the view is absent, so wait conditions can poll screens
        // that are still building instead of throwing NullPointerException.
        return screen.findViewById(id) == null ? "" : ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void answer(String line) {
        print(line);
        answered = true;
    }

    private void await() throws InterruptedException {
        // The flag is cleared after each wait, so the next await needs a new answer. A callback
        // that fires before its await still counts, because the flag stays set until cleared.
        SdkTestSupport.await(() -> answered);
        answered = false;
    }

    private static void print(String line) {
        System.out.println("[game] " + line);
    }
}
