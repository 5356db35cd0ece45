/*
 * Robolectric tests of the BaiYouSdk singleton against an in-process AccountBackend. setUp resets
 * the facade, registers app-1 with one payment channel and points the SDK at the backend's URL,
 * and tearDown closes the backend. Every callback appends a code or label to events, and await
 * blocks until events reaches a given size, so each test compares the whole ordered list.
 * SdkTestSupport supplies the shared init, login and callback helpers. launchedMode reads the mode
 * extra of the next activity the game started.
 */
package com.dalrenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalrenex.backend.AccountBackend;
import com.dalrenex.sdk.callback.ChannelCallback;
import com.dalrenex.sdk.callback.CouponCallback;
import com.dalrenex.sdk.callback.InitCallback;
import com.dalrenex.sdk.callback.LoginCallback;
import com.dalrenex.sdk.callback.PayCallback;
import com.dalrenex.sdk.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.ApiCallback;
import api.ApiProvider;
import com.dalrenex.sdk.internal.ui.SdkActivity;
import model.PlatformAccount;

@RunWith(RobolectricTestRunner.class)
public class BaiYouSdkTest {
    private AccountBackend backend;
    private Application app;
    /**
     * The same instance serves every test, so each test relies on setUp resetting it before it
     * runs.
     */
    private final BaiYouSdk sdk = BaiYouSdk.getInstance();
    private final List<String> events = new ArrayList<>();

    /** Keeps what an API call answered, as the screens' callbacks would receive it. */
    private class Answer<T> implements ApiCallback<T> {
        T result;
        SdkError error;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            // Success logs ok and failure logs the error code, so direct API answers interleave
            // with the SDK callbacks in events.
            events.add("ok");
        }

        @Override
        public void onFailure(SdkError error) {
            this.error = error;
            events.add(error.code);
        }
    }

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetFacade();
        backend = new AccountBackend();
        // Registers app-1 with key-1, plus the cust-9 and INV42 values that the channel-info test
        // reads back.
        backend.addApp("app-1", "key-1", "cust-9", "INV42");
        backend.site.put("channels", new JSONArray().put(new JSONObject().put("payKey", "wx").put("payType", "h5")
                .put("payWay", "weixin").put("payName", "微信支付")));
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.setBaseUrl(backend.url());
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * Waits for at least size events, not exactly size, so a later callback could still land
     * before an assertion.
     */
    private void await(int size) throws InterruptedException {
        SdkTestSupport.await(() -> events.size() >= size);
    }

    private void init(SdkConfig config) {
        sdk.init(app, config, new InitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailure(SdkError error) {
                events.add(error.code);
            }
        });
    }

    private static SdkConfig config(String appId, String clientKey) {
        return new SdkConfig.Builder().appId(appId).clientKey(clientKey).build();
    }

    /**
     * Runs init and a password login through SdkTestSupport. Init must answer init, or the test
     * stops here.
     */
    private void logIn() throws Exception {
        assertEquals("init", SdkTestSupport.init("app-1", "key-1"));
        SdkTestSupport.logIn("player1", "secret1");
    }

    private final ChannelCallback channelCallback = new ChannelCallback() {
        @Override
        public void onSuccess(List<PaymentChannel> channels) {
            events.add(channels.get(0).label());
        }

        @Override
        public void onFailure(SdkError error) {
            events.add(error.code);
        }
    };

    private final CouponCallback couponCallback = new CouponCallback() {
        @Override
        public void onSuccess(List<CouponInfo> coupons) {
            events.add(coupons.size() + " " + (coupons.isEmpty() ? "" : coupons.get(0).couponName + " " + coupons.get(0).residueMoney));
        }

        @Override
        public void onFailure(SdkError error) {
            events.add(error.code);
        }
    };

    private final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onSuccess() {
            events.add("reported");
        }

        @Override
        public void onFailure(SdkError error) {
            events.add(error.code);
        }
    };

    @Test
    public void initRegistersTheAppAndGetsItsChannelInfo() throws Exception {
        // Channel info stays unavailable until init succeeds.
        assertFalse(sdk.getChannelInfo().isAvailable());
        init(config("app-1", "key-1"));
        await(1);

        assertEquals("[init]", events.toString());
        ChannelInfo info = sdk.getChannelInfo();
        assertTrue(info.isAvailable());
        assertEquals("cust-9", info.custId);
        assertEquals("INV42", info.inviteCode);
    }

    @Test
    public void initRefusals() throws Exception {
        init(null);
        init(config("app-1", " "));
        // app-2 starts a request that the server later refuses with SERVER_ERROR. The next init
        // arrives while it runs and is answered SDK_BUSY at once, which is why SDK_BUSY comes
        // before SERVER_ERROR.
        init(config("app-2", "key-2"));
        init(config("app-1", "key-1"));
        await(4);
        await(5);
        // A blank base URL is refused with INVALID_ARGUMENT without waiting, since nothing awaits
        // it before the assertion.
        SdkTestSupport.setBaseUrl(" ");
        init(config("app-1", "key-1"));

        assertEquals("[INVALID_ARGUMENT, INVALID_ARGUMENT, SDK_BUSY, SERVER_ERROR, INVALID_ARGUMENT]", events.toString());
    }

    @Test
    public void queriesRefuseBeforeInitAndLogin() throws Exception {
        // Channel queries need init, while coupon and role calls also need a login. Each refusal
        // arrives as the callback's failure code.
        sdk.queryPaymentChannels(channelCallback);
        init(config("app-1", "key-1"));
        await(2);
        sdk.queryCoupons(couponCallback);
        sdk.reportRole(new RoleInfo.Builder().serverId("s1").charId("c1").roleName("hero").build(), resultCallback);

        assertEquals("[NOT_INITIALIZED, init, NOT_LOGGED_IN, NOT_LOGGED_IN]", events.toString());
    }

    @Test
    public void channelsAndCouponsOfTheLoggedInAccount() throws Exception {
        logIn();
        backend.grantCoupon("player1", "新手券", 6.0, "2999-12-31");
        // The second coupon's expiry is already past, so only 新手券 with its 6.0 balance comes back.
        backend.grantCoupon("player1", "过期券", 3.0, "2000-01-01");
        sdk.queryPaymentChannels(channelCallback);
        sdk.queryCoupons(couponCallback);
        await(2);

        assertEquals("[微信支付, 1 新手券 6.0]", events.toString());
    }

    @Test
    public void reportRoleStoresTheRoleOnTheAccount() throws Exception {
        logIn();
        sdk.reportRole(new RoleInfo.Builder().serverId("s1").serverName("一区").charId("c1").roleName("hero").level(12).build(), resultCallback);
        // The second report lacks charId and is refused at once with INVALID_ARGUMENT. That is why
        // it is logged before the first report's reported.
        sdk.reportRole(new RoleInfo.Builder().serverId("s1").roleName("hero").build(), resultCallback);
        await(2);

        assertEquals("[INVALID_ARGUMENT, reported]", events.toString());
        // The backend stored the first, complete report, including level 12.
        JSONObject role = backend.roles("player1").getJSONObject(0);
        assertEquals("hero", role.getString("roleName"));
        assertEquals(12, role.getInt("level"));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheListener() throws Exception {
        List<Boolean> changes = new ArrayList<>();
        // The listener gets true on login and false on logout, collected in changes.
        sdk.setAccountChangedListener(changes::add);
        logIn();
        assertTrue(sdk.isLoggedIn());
        // After SdkTestSupport's login, player1-1 is the active sub-account name.
        assertEquals("player1-1", sdk.getLoginResult().subAccountName);

        sdk.logout();
        // After logout, the SDK refuses the coupon query itself with NOT_LOGGED_IN. A direct
        // ApiProvider call still reaches the server, which answers SERVER_ERROR with the
        // expired-session message.
        sdk.queryCoupons(couponCallback);
        Answer<List<PlatformAccount>> afterLogout = new Answer<>();
        ApiProvider.get().fetchSubAccounts(afterLogout);
        await(2);

        assertFalse(sdk.isLoggedIn());
        assertEquals("[true, false]", changes.toString());
        assertEquals("[NOT_LOGGED_IN, SERVER_ERROR]", events.toString());
        assertEquals("登录已失效，请重新登录", afterLogout.error.message);
    }

    @Test
    public void clientReportsServerRefusalsAndUnreachableServer() throws Exception {
        logIn();
        Answer<List<PlatformAccount>> refused = new Answer<>();
        // A one-character name is refused by the server as SERVER_ERROR with its own message.
        // Closing the backend then makes the next call fail with NETWORK_ERROR.
        ApiProvider.get().createSubAccount("x", refused);
        await(1);
        backend.close();
        Answer<List<PlatformAccount>> unreachable = new Answer<>();
        ApiProvider.get().fetchSubAccounts(unreachable);
        await(2);

        assertEquals("[SERVER_ERROR, NETWORK_ERROR]", events.toString());
        assertEquals("小号名称至少 2 个字", refused.error.message);
    }

    private final LoginCallback loginCallback = SdkTestSupport.login(events);

    /**
     * Pay outcomes are logged as status plus message, e.g. FAILED 支付未完成.
     */
    private final PayCallback payCallback = result -> events.add(result.status + " " + result.message);

    private String launchedMode(Activity game) {
        // getNextStartedActivity also removes that intent, so each call inspects a different
        // launch.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("bycw_sdk_mode");
    }

    @Test
    public void loginOpensTheLoginScreenAndReportsOnce() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Login before init is refused. After init, the first login opens the login screen, and
        // the next, while that one is pending, is SDK_BUSY.
        sdk.login(game, loginCallback);
        init(config("app-1", "key-1"));
        await(2);
        sdk.login(game, loginCallback);
        assertEquals("login", launchedMode(game));
        sdk.login(game, loginCallback);
        PlatformAccount sub = new PlatformAccount();
        sub.id = "7";
        sub.name = "alt";
        // Dispatching the same login twice and then a cancel yields a single login alt. The
        // callback fires once per request, and token t1 is kept.
        sdk.dispatchLogin(sub, "u1", "t1");
        sdk.dispatchLogin(sub, "u1", "t1");
        sdk.dispatchLoginCancel();

        assertEquals("[NOT_INITIALIZED, init, SDK_BUSY, login alt]", events.toString());
        assertEquals("t1", sdk.getLoginResult().loginToken);
    }

    @Test
    public void closingTheLoginScreenCancelsOnce() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        init(config("app-1", "key-1"));
        await(1);
        sdk.login(game, loginCallback);
        // The second cancel finds no pending login and adds nothing.
        sdk.dispatchLoginCancel();
        sdk.dispatchLoginCancel();

        assertEquals("[init, cancel]", events.toString());
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void payHandsTheRequestToTheOrderScreenAndReportsOnce() throws Exception {
        logIn();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PayRequest request = new PayRequest.Builder().productName("月卡").amountFen(3000).charId("c1").build();
        // The first pay opens the order screen in pay mode. A second pay while it is pending fails
        // at once with SDK_BUSY: 正在支付.
        sdk.pay(game, request, payCallback);
        assertEquals("pay", launchedMode(game));
        sdk.pay(game, request, payCallback);
        // The stored request is handed out once, and then null is returned.
        assertEquals(request, sdk.consumePendingPayRequest());
        assertNull(sdk.consumePendingPayRequest());
        // A null result is reported as FAILED 支付未完成. The later SUCCESS is dropped because the
        // request was already answered.
        sdk.dispatchPay(null);
        sdk.dispatchPay(new PayResult("o1", PayResult.Status.SUCCESS, "ok"));

        assertEquals("[FAILED SDK_BUSY: 正在支付, FAILED 支付未完成]", events.toString());
    }

    @Test
    public void payRefusals() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PayRequest request = new PayRequest.Builder().productName("月卡").amountFen(3000).build();
        // Refusals in order: paying before init, a missing amount, two coupon uses whose ids
        // differ only by a leading space and count as duplicates, and paying after logout. None of
        // them starts an activity.
        sdk.pay(game, request, payCallback);
        logIn();
        sdk.pay(game, new PayRequest.Builder().productName("月卡").build(), payCallback);
        sdk.pay(game, new PayRequest.Builder().productName("月卡").amountFen(3000)
                .coupons(Arrays.asList(new CouponUse("9", 100), new CouponUse(" 9", 200))).build(), payCallback);
        sdk.logout();
        sdk.pay(game, request, payCallback);

        assertEquals("[FAILED NOT_INITIALIZED: SDK 未初始化, FAILED INVALID_ARGUMENT: 商品名称与金额不能为空, "
                + "FAILED INVALID_ARGUMENT: 代金券记录 ID 重复, FAILED NOT_LOGGED_IN: 请先登录]", events.toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void screenCallsRefuseBeforeInitAndLogin() throws Exception {
        ResultCallback result = SdkTestSupport.result(events);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Before init, agreements are refused. After init, wallet, balance, float panel and
        // sub-account switching each need a login and start nothing.
        sdk.showAgreements(game, result);
        init(config("app-1", "key-1"));
        await(2);
        sdk.openWallet(game, result);
        sdk.openBalance(game, result);
        sdk.openFloatPanel(game, result);
        sdk.switchSubAccount(game, loginCallback);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Agreements need only init, so they open before any login.
        sdk.showAgreements(game, result);
        assertEquals("agreements", launchedMode(game));
        SdkTestSupport.logIn("player1", "secret1");
        sdk.switchSubAccount(game, loginCallback);
        // A second switch while the first is pending is SDK_BUSY. The first one opened sub_account
        // mode.
        sdk.switchSubAccount(game, loginCallback);

        assertEquals("[NOT_INITIALIZED, init, NOT_LOGGED_IN, NOT_LOGGED_IN, NOT_LOGGED_IN, NOT_LOGGED_IN, ok, SDK_BUSY]",
                events.toString());
        assertEquals("sub_account", launchedMode(game));
    }
}
