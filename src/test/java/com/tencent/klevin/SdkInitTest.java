/*
 * Tests the SDK's init against a local KlevinServer set up for app 1001. setUp resets all SDK
 * state and points the host app's meta-data at the server. It also gives app 1001 a remote config
 * with file log level 6 and disable_report_privacy true. The tests check what a successful init
 * sets up, which calls init refuses and with which code, that a second init switches the config,
 * and the personalisation switch and exception reports.
 */
package com.tencent.klevin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.tencent.klevin.base.log.Logger2;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.config.remote.ConfigStore;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.internal.error.ExpressErrorCode;
import com.tencent.klevin.server.KlevinServer;
import com.tencent.klevin.service.ConfigService;
import com.tencent.klevin.service.DeviceInfoService;
import com.tencent.klevin.utils.FileUtils;
import com.tencent.klevin.utils.SharedHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    private KlevinServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final KlevinConfig config = new KlevinConfig.Builder().appId("1001").build();

    @Before
    public void setUp() throws Exception {
        KlevinTestSupport.reset();
        server = new KlevinServer();
        KlevinTestSupport.pointAt(server.url());
        server.setConfig("1001", "{\"file_log_level\": 6, \"disable_report_privacy\": true}", true);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void initRunsEveryStepAppliesTheRemoteConfigAndCleansOldApks() throws Exception {
        File apkDir = SdkEnvironment.getInstance().getApkDir();
        // Four APKs with modification times 1,000,000 ms apart: old0 is the oldest and old3 the
        // newest.
        for (int i = 0; i < 4; i++) {
            File apk = new File(apkDir, "old" + i + ".apk");
            assertTrue(apk.createNewFile());
            assertTrue(apk.setLastModified(1000000L * (i + 1)));
        }
        assertEquals("success", KlevinTestSupport.init(app, config));

        assertTrue(SdkEnvironment.getInstance().isInitialized());
        assertNotNull(ModuleRouter.getInstance().getService(DeviceInfoService.class));
        assertNotNull(ModuleRouter.getInstance().getService(IApkDownloader.class));
        assertNotNull(SharedHttpClient.client);
        // The remote config applies after init answers, so its flag is awaited before the config
        // service is asked.
        KlevinTestSupport.await(() -> ConfigStore.getInstance().getBoolean("disable_report_privacy"));
        assertTrue(ModuleRouter.getInstance().getService(ConfigService.class).getBoolean("disable_report_privacy"));
        // The config text is stored unchanged in .AdConfigCloud in the data directory.
        assertEquals("{\"file_log_level\": 6, \"disable_report_privacy\": true}",
                FileUtils.readString(new File(SdkEnvironment.getInstance().getKlevinDataDir(), ".AdConfigCloud")));
        // Cleaning leaves two APKs, and they are the two newest, old2 and old3.
        KlevinTestSupport.await(() -> apkDir.list().length == 2);
        assertTrue(new File(apkDir, "old3.apk").exists() && new File(apkDir, "old2.apk").exists());
        // The level comes with the config-update broadcast, which reaches the main thread after the config applies.
        File log = new File(SdkEnvironment.getInstance().getKlevinDataDir(), "klevin.log");
        // The entry is logged again on every poll, so the file appears with the first entry
        // written after the level arrives.
        KlevinTestSupport.await(() -> {
            Logger2.error("KLEVINSDK_test", "written to the file log");
            return log.exists();
        });
        assertTrue(FileUtils.readString(log).contains("written to the file log"));
    }

    @Test
    public void initRefusals() throws Exception {
        List<String> answers = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        // The first init runs on a plain thread, not the main one; the latch makes its answer the
        // first in the list.
        new Thread(() -> {
            try {
                answers.add(KlevinTestSupport.init(app, config));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            done.countDown();
        }).start();
        done.await();
        // A null context and a null config both answer the same init error as the background call.
        answers.add(KlevinTestSupport.init(null, config));
        answers.add(KlevinTestSupport.init(app, null));
        // An empty app id, and a context reporting another package name, answer the config error
        // instead; getPackageName is the only change in that context.
        answers.add(KlevinTestSupport.init(app, new KlevinConfig.Builder().appId("").build()));
        Context otherApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.nofileprovider";
            }
        };
        answers.add(KlevinTestSupport.init(otherApp, config));

        String error = String.valueOf(ExpressErrorCode.SDK_INIT_ERROR.code);
        String configError = String.valueOf(ExpressErrorCode.SDK_INIT_CONFIG_ERROR.code);
        assertEquals("[" + error + ", " + error + ", " + error + ", " + configError + ", " + configError + "]", answers.toString());
        // None of the five calls leaves the SDK initialised.
        assertFalse(SdkEnvironment.getInstance().isInitialized());
    }

    @Test
    public void secondInitSwitchesTheConfig() throws Exception {
        assertEquals("success", KlevinTestSupport.init(app, config));
        // Waiting for the first config request keeps the count exact before the second init.
        KlevinTestSupport.await(() -> server.configRequests().size() == 1);
        KlevinConfig testConfig = new KlevinConfig.Builder().appId("1001").testEnv(true).build();
        assertEquals("success", KlevinTestSupport.init(app, testConfig));
        KlevinTestSupport.await(() -> server.configRequests().size() == 2);

        // The second config replaces the first, and each init made exactly one config request.
        assertEquals(testConfig, SdkEnvironment.getInstance().getConfig());
        assertEquals(2, server.configRequests().size());
    }

    @Test
    public void personalisationAndExceptionReports() throws Exception {
        // The switch refuses before init and accepts after it, and it changes the config object
        // that was passed to init.
        assertFalse(KlevinManager.setPersonalizeEnabled(false));
        assertEquals("success", KlevinTestSupport.init(app, config));
        assertTrue(KlevinManager.setPersonalizeEnabled(false));
        assertFalse(config.isPersonalizeEnabled());

        // The first report is the exception from the second call, so the null call sent none ahead
        // of it.
        KlevinManager.reportException(null);
        KlevinManager.reportException(new IllegalStateException("broken state"));
        KlevinTestSupport.await(() -> !server.reports().isEmpty());
        JSONObject report = server.reports().get(0);
        // A report carries the exception's class as event, its message as msg, and the app id.
        assertEquals("java.lang.IllegalStateException", report.getString("event"));
        assertEquals("broken state", report.getString("msg"));
        assertEquals("1001", report.getString("app_id"));
    }
}
