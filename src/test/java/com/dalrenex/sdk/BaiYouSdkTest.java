package com.dalrenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.dalrenex.backend.AccountBackend;
import com.dalrenex.sdk.callback.ChannelCallback;
import com.dalrenex.sdk.callback.CouponCallback;
import com.dalrenex.sdk.callback.InitCallback;
import com.dalrenex.sdk.callback.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.ApiProvider;
import model.LoginResultInfo;
import model.PlatformAccount;

@RunWith(RobolectricTestRunner.class)
public class BaiYouSdkTest {
    private AccountBackend backend;
    private Application app;
    private final BaiYouSdk sdk = BaiYouSdk.getInstance();
    private final List<String> events = new ArrayList<>();

    /** Keeps what an API call answered, as the screens' callbacks would receive it. */
    private class Answer<T> implements ApiCallback<T> {
        T result;
        SdkError error;

        @Override
        public void onSuccess(T result) {
            this.result = result;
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
        // The facade is a process singleton that outlives a test in Robolectric's class loader.
        Constructor<BaiYouSdk> constructor = BaiYouSdk.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        BaiYouSdk fresh = constructor.newInstance();
        for (Field field : BaiYouSdk.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(sdk, field.get(fresh));
            }
        }
        backend = new AccountBackend();
        backend.addApp("app-1", "key-1", "cust-9", "INV42");
        backend.site.put("channels", new JSONArray().put(new JSONObject().put("payKey", "wx").put("payType", "h5")
                .put("payWay", "weixin").put("payName", "微信支付")));
        app = RuntimeEnvironment.getApplication();
        setBaseUrl(backend.url());
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void setBaseUrl(String url) {
        Bundle metaData = new Bundle();
        metaData.putString(ApiProvider.BASE_URL_KEY, url);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    private void await(int size) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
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

    /** Does the login screens' part: signs in with a password and enters the game with the first sub-account. */
    private void logIn() throws Exception {
        init(config("app-1", "key-1"));
        await(1);
        Answer<LoginResultInfo> login = new Answer<>();
        ApiProvider.get().accountLogin("player1", "secret1", login);
        await(2);
        Answer<List<PlatformAccount>> subs = new Answer<>();
        ApiProvider.get().fetchSubAccounts(subs);
        await(3);
        sdk.dispatchLogin(subs.result.get(0), login.result.userId, login.result.token);
        events.clear();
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
        init(config("app-2", "key-2"));
        init(config("app-1", "key-1"));
        await(4);
        await(5);
        setBaseUrl(" ");
        init(config("app-1", "key-1"));

        assertEquals("[INVALID_ARGUMENT, INVALID_ARGUMENT, SDK_BUSY, SERVER_ERROR, INVALID_ARGUMENT]", events.toString());
    }

    @Test
    public void queriesRefuseBeforeInitAndLogin() throws Exception {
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
        sdk.reportRole(new RoleInfo.Builder().serverId("s1").roleName("hero").build(), resultCallback);
        await(2);

        assertEquals("[INVALID_ARGUMENT, reported]", events.toString());
        JSONObject role = backend.roles("player1").getJSONObject(0);
        assertEquals("hero", role.getString("roleName"));
        assertEquals(12, role.getInt("level"));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheListener() throws Exception {
        List<Boolean> changes = new ArrayList<>();
        sdk.setAccountChangedListener(changes::add);
        logIn();
        assertTrue(sdk.isLoggedIn());
        assertEquals("player1-1", sdk.getLoginResult().subAccountName);

        sdk.logout();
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
        ApiProvider.get().createSubAccount("x", refused);
        await(1);
        backend.close();
        Answer<List<PlatformAccount>> unreachable = new Answer<>();
        ApiProvider.get().fetchSubAccounts(unreachable);
        await(2);

        assertEquals("[SERVER_ERROR, NETWORK_ERROR]", events.toString());
        assertEquals("小号名称至少 2 个字", refused.error.message);
    }
}
