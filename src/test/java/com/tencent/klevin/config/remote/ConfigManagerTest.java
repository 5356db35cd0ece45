/*
 * Checks how ConfigManager builds the local config and fetches the remote one against a local
 * KlevinServer. setUp points the SDK at the server and initialises SdkEnvironment. It also locates
 * the cached cloud config file and records every config-update broadcast in updates, so each test
 * can count how often a config was applied.
 */
package com.tencent.klevin.config.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.SdkEnvironment;
import com.tencent.klevin.server.KlevinServer;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.LocalBroadcastHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private KlevinServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final KlevinConfig config = new KlevinConfig.Builder().appId("1001").build();
    private final ConfigManager manager = new ConfigManager();
    private final List<String> updates = new ArrayList<>();
    private File cloud;

    @Before
    public void setUp() throws Exception {
        KlevinTestSupport.reset();
        server = new KlevinServer();
        KlevinTestSupport.pointAt(server.url());
        SdkEnvironment.getInstance().init(app, config);
        // The cached cloud config lives in this file under the SDK data directory; the tests write
        // it and read it back.
        cloud = new File(SdkEnvironment.getInstance().getKlevinDataDir(), ".AdConfigCloud");
        LocalBroadcastHelper.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent.getAction());
            }
        }, new IntentFilter("com.tencent.klevin.config.ACTION_CONFIG_UPDATE"));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Sends one config request and waits until the server has counted it and the answer has been
     * handled.
     */
    private void request() throws InterruptedException {
        int before = server.configRequests().size();
        manager.requestConfig(config);
        KlevinTestSupport.await(() -> server.configRequests().size() > before);
        // The answer is handled on the HTTP client's thread right after the server sends it.
        Thread.sleep(300);
        // Runs whatever the answer handling posted to the main looper before the store and the
        // broadcast list are read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void localConfigComesFromTheAssetThenTheCachedCloudConfig() throws Exception {
        // With no cached file, the config is built from the bundled asset, which sets
        // endCard_web_enable, and one update is broadcast.
        manager.loadConfig(app);
        KlevinTestSupport.await(() -> !updates.isEmpty());
        assertEquals(1, updates.size());
        assertEquals(true, ConfigStore.getInstance().getBoolean("endCard_web_enable"));

        // A cached cloud config written by hand is applied on the next load, giving a second
        // broadcast.
        FileUtils.writeBytes("{\"file_log_level\": 3}".getBytes("UTF-8"), cloud, false);
        manager.loadConfig(app);
        KlevinTestSupport.await(() -> updates.size() == 2);
        assertEquals(3, ConfigStore.getInstance().getInt("file_log_level"));
    }

    @Test
    public void remoteConfigInBase64OrPlainTextIsStoredAndApplied() throws Exception {
        // The last argument selects how the server encodes the config; per the test name, Base64
        // here and plain text below.
        server.setConfig("1001", "{\"file_log_level\": 4}", true);
        request();
        assertEquals(4, ConfigStore.getInstance().getInt("file_log_level"));
        // The cache holds the decoded JSON text, not the encoded answer.
        assertEquals("{\"file_log_level\": 4}", FileUtils.readString(cloud));

        server.setConfig("1001", "{\"file_log_level\": 5}", false);
        request();
        assertEquals(5, ConfigStore.getInstance().getInt("file_log_level"));
        // Each applied answer broadcasts once, so two requests give two updates.
        assertEquals(2, updates.size());
    }

    @Test
    public void answersTheHandlerRefusesLeaveTheConfigAlone() throws Exception {
        // A non-zero code is refused.
        server.setConfigAnswer("1001", new JSONObject().put("code", 7).put("msg", "app disabled"));
        request();
        // This code-0 answer, in the shape built here, is also expected to change nothing.
        server.setConfigAnswer("1001", new JSONObject().put("code", 0).put("data",
                new JSONObject().put("confName", "1001").put("conf", "{\"file_log_level\": 4}")));
        request();

        assertNull(FileUtils.readString(cloud));
        // 0 is what the store returns for a key no config has set.
        assertEquals(0, ConfigStore.getInstance().getInt("file_log_level"));
        assertFalse(updates.contains("com.tencent.klevin.config.ACTION_CONFIG_UPDATE"));
    }
}
