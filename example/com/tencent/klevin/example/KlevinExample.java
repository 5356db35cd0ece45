package com.tencent.klevin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.base.router.ModuleRouter;
import com.tencent.klevin.download.apk.ApkTaskState;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.download.apk.IApkDownloader;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.server.KlevinServer;
import com.tencent.klevin.service.ConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the app's part with the ad SDK under Robolectric, against the stand-in server: init, the
 * applied remote config, then an APK download with the task's states and the install screen it
 * opens. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class KlevinExample {
    @Test
    public void run() throws Exception {
        KlevinTestSupport.reset();
        try (KlevinServer server = new KlevinServer()) {
            server.setConfig("30008", "{\"file_log_level\": 6, \"disable_report_privacy\": true}", true);
            server.addFile("demo.apk", new byte[256 * 1024]);
            KlevinTestSupport.pointAt(server.url());
            Application app = RuntimeEnvironment.getApplication();
            List<String> answers = new ArrayList<>();

            KlevinManager.init(app, new KlevinConfig.Builder().appId("30008").debugMode(true).build(), new InitializationListener() {
                @Override
                public void onSuccess() {
                    answers.add("init: success");
                }

                @Override
                public void onError(int code, String message) {
                    answers.add("init: error " + code + " " + message);
                }
            });
            KlevinTestSupport.await(() -> !answers.isEmpty());
            print(answers.get(0));
            ConfigService config = ModuleRouter.getInstance().getService(ConfigService.class);
            KlevinTestSupport.await(() -> config.getBoolean("disable_report_privacy"));
            print("config: file_log_level=" + config.getInt("file_log_level")
                    + " disable_report_privacy=" + config.getBoolean("disable_report_privacy"));

            IApkDownloader downloader = ModuleRouter.getInstance().getService(IApkDownloader.class);
            List<ApkTaskState> states = new ArrayList<>();
            downloader.addTaskListener(task -> {
                if (states.isEmpty() || states.get(states.size() - 1) != task.state) {
                    print("task " + task.fileName + ": " + task.state + " " + task.progress + "%");
                }
                states.add(task.state);
            });
            downloader.downloadApk(new DownloadTask.DownloadTaskBuilder(server.url() + "files/demo.apk")
                    .setAppName("演示游戏").setPackageName("com.example.demo").build());
            KlevinTestSupport.await(() -> states.contains(ApkTaskState.INSTALL));
            KlevinTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent install = shadowOf(app).getNextStartedActivity();
            print("install screen: " + install.getAction() + " " + install.getData());
        }
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
    }
}
