/*
 * Robolectric tests that run the APK download manager end to end against a local test server
 * serving a 600 KiB file of random bytes. They check the states the manager reports, the file it
 * writes, the download notification's buttons and content intent, the screens it starts and the
 * tracking calls it makes. Each test builds a task with task(), hands it to the singleton manager,
 * then blocks in awaitState or nextScreen until the listener added in setUp has recorded the state
 * or an activity has been started. The states list is shared by every task a test starts, so tests
 * clear it before a second download; otherwise states from the first one would satisfy the later
 * waits.
 */
package com.tencent.klevin.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinTestSupport;
import com.tencent.klevin.download.apk.ApkTask;
import com.tencent.klevin.download.apk.ApkTaskState;
import com.tencent.klevin.download.apk.DownloadTask;
import com.tencent.klevin.download.apkdownloader.receiver.NotificationBroadcastReceiver;
import com.tencent.klevin.download.apkdownloader.view.CancelDownloadActivity;
import com.tencent.klevin.download.apkdownloader.view.ComplianceActivity;
import com.tencent.klevin.download.apkdownloader.view.InstallTipActivity;
import com.tencent.klevin.download.apkdownloader.view.NetworkTipActivity;
import com.tencent.klevin.R;
import com.tencent.klevin.server.KlevinServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    private static final String PACKAGE = "com.example.game";

    private KlevinServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApkDownloadManager manager = ApkDownloadManager.getInstance();
    private final List<ApkTaskState> states = new ArrayList<>();
    /**
     * Source APK of 614400 bytes (600 * 1024), filled in setUp; 200 * 1024 in
     * failedDownloadResumesFromTheNotification cuts it at exactly one third.
     */
    private final byte[] apk = new byte[600 * 1024];

    @Before
    public void setUp() throws Exception {
        KlevinTestSupport.reset();
        server = new KlevinServer();
        KlevinTestSupport.pointAt(server.url());
        // The fixed seed gives the same bytes on every run, so a content mismatch found by
        // assertArrayEquals can be reproduced.
        new Random(7).nextBytes(apk);
        server.addFile("game.apk", apk);
        assertEquals("success", KlevinTestSupport.init(app, new KlevinConfig.Builder().appId("1001").build()));
        // Records the state of every task on each callback, so states keeps the order of
        // dispatches across all tasks of the test.
        manager.addTaskListener(task -> states.add(task.state));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private DownloadTask task(boolean compliance) throws Exception {
        // Ad data of the form {"tracking":{"3":[url]}}; the URL's {DOWNLOAD_EVENT_TYPE}
        // placeholder is expected back filled in as ad_apk_download_complete (see
        // downloadsWithProgressNotifiesAndInstalls).
        String adData = new JSONObject().put("tracking", new JSONObject().put("3", new JSONArray()
                .put(server.url() + "track?event={DOWNLOAD_EVENT_TYPE}"))).toString();
        // The app name is what the compliance and install-tip screens are expected to show, and
        // the package name is what installedPackageMarksTheTaskInstalledAndDropsTheApk installs.
        return new DownloadTask.DownloadTaskBuilder(server.url() + "files/game.apk").setAppName("小游戏")
                .setPackageName(PACKAGE).setNeedCompliance(compliance).setAd("req-9", adData).build();
    }

    private void awaitState(ApkTaskState state) throws InterruptedException {
        // Uses contains rather than the last state, so any earlier occurrence of the state counts;
        // that is why tests clear states before starting another download.
        KlevinTestSupport.await(() -> states.contains(state));
        // If the wait ends without the state, this fails and lists every state recorded so far.
        assertTrue(state + " in " + states, states.contains(state));
    }

    private Intent nextScreen() throws InterruptedException {
        // Only peeks while waiting, so the intent stays queued; getNextStartedActivity then
        // removes it, and each call returns the next started activity in order.
        KlevinTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification notificationOf(DownloadTask task) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification posted under the task's id, so calling it again after a state
        // change gives the updated actions and titles.
        return shadowOf(notifications).getNotification(task.getNotificationId());
    }

    private void press(Notification notification, int action) throws Exception {
        // Takes the intent saved in the button's PendingIntent and hands it straight to a new
        // receiver on the test thread, rather than sending the PendingIntent.
        Intent button = shadowOf(notification.actions[action].actionIntent).getSavedIntent();
        new NotificationBroadcastReceiver().onReceive(app, button);
    }

    @Test
    public void downloadsWithProgressNotifiesAndInstalls() throws Exception {
        DownloadTask task = task(false);
        manager.downloadApk(task);
        awaitState(ApkTaskState.INSTALL);
        // Install is started on the pool before COMPLETE is dispatched, so the two may come in either order.
        awaitState(ApkTaskState.COMPLETE);

        // The finished file at getDir/getFileName must match the source byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(task.getDir(), task.getFileName()).toPath()));
        assertTrue(states.toString(), states.indexOf(ApkTaskState.PROGRESS) < states.indexOf(ApkTaskState.COMPLETE));
        // After completion the first notification button is the install action.
        assertEquals("安装", notificationOf(task).actions[0].title.toString());
        Intent install = nextScreen();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent is expected to open the APK through a content URI under the
        // klevin_external/apk path, not through a file path.
        assertEquals("content://com.dalrenex.sdk.klevin.fileProvider/klevin_external/apk/" + task.getFileName(),
                install.getData().toString());
        // Waits for exactly one tracking hit together with at least one report before checking
        // which event the hit carried.
        KlevinTestSupport.await(() -> server.tracks().size() == 1 && server.reports().size() > 0);
        assertEquals("/track?event=ad_apk_download_complete", server.tracks().get(0));
    }

    @Test
    public void installedPackageMarksTheTaskInstalledAndDropsTheApk() throws Exception {
        DownloadTask task = task(false);
        manager.downloadApk(task);
        awaitState(ApkTaskState.INSTALL);
        PackageInfo installed = new PackageInfo();
        installed.packageName = PACKAGE;
        // Registers the package with the shadow package manager, then calls the callback directly,
        // since no package-added broadcast is sent here.
        shadowOf(app.getPackageManager()).installPackage(installed);
        new PackageAddedCallback(manager, app).onPackageAdded(PACKAGE);
        awaitState(ApkTaskState.INSTALLED);

        assertFalse(new File(task.getDir(), task.getFileName()).exists());
        // The manager keeps the task after install, now in INSTALLED, even though the APK file is
        // gone.
        assertEquals(ApkTaskState.INSTALLED, manager.getTask(task.getTaskId()).state);
    }

    @Test
    public void failedDownloadResumesFromTheNotification() throws Exception {
        // The test expects the failed transfer to leave exactly 204800 bytes on disk.
        server.breakNextAfter("game.apk", 200 * 1024);
        DownloadTask task = task(false);
        manager.downloadApk(task);
        awaitState(ApkTaskState.FAILED);
        File file = new File(task.getDir(), task.getFileName());
        assertEquals(200 * 1024, file.length());

        // Restarts the same task object; the final file must equal the full source.
        manager.startDownload(task);
        awaitState(ApkTaskState.COMPLETE);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void notificationButtonsPauseRestartAndInstall() throws Exception {
        // Slowing the transfer keeps the task in PROGRESS long enough for the pause press to land
        // before it completes.
        server.slowDown("game.apk");
        DownloadTask task = task(false);
        manager.downloadApk(task);
        awaitState(ApkTaskState.PROGRESS);
        press(notificationOf(task), 0);
        awaitState(ApkTaskState.PAUSE);
        // While paused, the first button becomes resume, and pressing it again continues the
        // download.
        assertEquals("继续", notificationOf(task).actions[0].title.toString());

        press(notificationOf(task), 0);
        awaitState(ApkTaskState.COMPLETE);
        // Drops the install screen that completion starts on its own, so the next nextScreen
        // returns the one started by the install button.
        nextScreen();
        press(notificationOf(task), 0);
        Intent install = nextScreen();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
    }

    @Test
    public void complianceScreenAndMobileDataTipComeBeforeTheDownload() throws Exception {
        // A task that needs compliance must start ComplianceActivity before any download begins.
        manager.downloadApk(task(true));
        Intent compliance = nextScreen();
        assertEquals(ComplianceActivity.class.getName(), compliance.getComponent().getClassName());
        ComplianceActivity screen = Robolectric.buildActivity(ComplianceActivity.class, compliance).setup().get();
        assertEquals("小游戏", ((android.widget.TextView) screen.findViewById(R.id.tv_app_name)).getText().toString());
        screen.findViewById(R.id.btn_single).performClick();
        awaitState(ApkTaskState.INSTALL);
        awaitState(ApkTaskState.COMPLETE);
        assertEquals(Intent.ACTION_VIEW, nextScreen().getAction());

        states.clear();
        server.addFile("other.apk", apk);
        // With Wi-Fi off, the second task must stop at NetworkTipActivity; the empty states list
        // shows that no state was dispatched before the user confirms.
        KlevinTestSupport.wifi(false);
        // This task has no package name and no ad data, so no tracking is expected from it.
        manager.downloadApk(new DownloadTask.DownloadTaskBuilder(server.url() + "files/other.apk").setAppName("另一个").build());
        Intent tip = nextScreen();
        assertEquals(NetworkTipActivity.class.getName(), tip.getComponent().getClassName());
        assertTrue(states.toString(), states.isEmpty());
        Robolectric.buildActivity(NetworkTipActivity.class, tip).setup().get().findViewById(R.id.btn_positive).performClick();
        awaitState(ApkTaskState.COMPLETE);
    }

    @Test
    public void cancelAndInstallScreensAnswerFromTheNotification() throws Exception {
        server.slowDown("game.apk");
        DownloadTask task = task(false);
        manager.downloadApk(task);
        awaitState(ApkTaskState.PROGRESS);
        // While downloading, tapping the notification opens the cancel screen, and its negative
        // button leads to DELETE.
        Intent cancel = shadowOf(notificationOf(task).contentIntent).getSavedIntent();
        assertEquals(CancelDownloadActivity.class.getName(), cancel.getComponent().getClassName());
        Robolectric.buildActivity(CancelDownloadActivity.class, cancel).setup().get().findViewById(R.id.btn_negative).performClick();
        awaitState(ApkTaskState.DELETE);
        // After DELETE the manager forgets the task and its partial file is removed.
        KlevinTestSupport.await(() -> manager.getTask(task.getTaskId()) == null);
        assertFalse(new File(task.getDir(), task.getFileName()).exists());

        states.clear();
        // Starts the same task object again after deletion, so it downloads from the beginning.
        manager.downloadApk(task);
        awaitState(ApkTaskState.INSTALL);
        // Drops the install screen started on completion; the notification's content intent now
        // opens InstallTipActivity, whose message names the app.
        nextScreen();
        Intent installTip = shadowOf(notificationOf(task).contentIntent).getSavedIntent();
        assertEquals(InstallTipActivity.class.getName(), installTip.getComponent().getClassName());
        InstallTipActivity tipScreen = Robolectric.buildActivity(InstallTipActivity.class, installTip).setup().get();
        assertEquals("“小游戏”已下载完成，是否立即安装？",
                ((android.widget.TextView) tipScreen.findViewById(R.id.tv_message)).getText().toString());
        tipScreen.findViewById(R.id.btn_positive).performClick();
        assertEquals(Intent.ACTION_VIEW, nextScreen().getAction());
    }
}
