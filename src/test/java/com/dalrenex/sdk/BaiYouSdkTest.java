package com.dalrenex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.ApiCallback;
import api.ApiProvider;
import model.LoginResultInfo;
import model.PlatformAccount;

@RunWith(RobolectricTestRunner.class)
public class BaiYouSdkTest {
    private AccountBackend backend;
    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = new AccountBackend();
        backend.addApp("app-1", "key-1", "cust-9", "INV42");
        app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(ApiProvider.BASE_URL_KEY, backend.url());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private void await(int size) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private InitCallback initCallback() {
        return new InitCallback() {
            @Override
            public void onSuccess() {
                events.add("init");
            }

            @Override
            public void onFailure(SdkError error) {
                events.add(error.code);
            }
        };
    }

    @Test
    public void initRegistersTheAppAndGetsItsChannelInfo() throws Exception {
        BaiYouSdk.getInstance().init(app, new SdkConfig.Builder().appId("app-1").clientKey("key-1").build(), initCallback());
        await(1);

        assertEquals("[init]", events.toString());
        ChannelInfo info = BaiYouSdk.getInstance().getChannelInfo();
        assertTrue(info.isAvailable());
        assertEquals("cust-9", info.custId);
        assertEquals("INV42", info.inviteCode);
    }
}
