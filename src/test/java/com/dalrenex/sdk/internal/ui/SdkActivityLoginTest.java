/*
 * Robolectric tests of the screen's login side, driven through the facade's login,
 * switchSubAccount and openFloatPanel calls against a local AccountBackend. The backend's
 * loginConfig object is shared and mutable: setUp turns phone and user login on with start page 3,
 * and tests change it before startLogin to choose the first page or to require box or real-name
 * steps. Each test starts the screen from the intent the game activity recorded, drives forms by
 * view id, and checks the ordered events list. That list collects both the login callback and the
 * account-changed listener. The controller is kept so a test can pause, stop and destroy one
 * screen before starting the next login.
 */
package com.dalrenex.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrenex.backend.AccountBackend;
import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.R;
import com.dalrenex.sdk.SdkError;
import com.dalrenex.sdk.SdkTestSupport;
import com.dalrenex.sdk.callback.LoginCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.ApiCallback;
import api.AutoLoginStore;
import box.BoxAppLocator;
import model.LoginResultInfo;
import store.SavedLoginHolder;

@RunWith(RobolectricTestRunner.class)
public class SdkActivityLoginTest {
    private AccountBackend backend;
    private Activity game;
    private final List<String> events = new ArrayList<>();
    /**
     * Put into the backend's site data as the same object, so puts made later in a test are seen
     * through site as well.
     */
    private final JSONObject loginConfig = new JSONObject();
    private ActivityController<SdkActivity> controller;
    private SdkActivity screen;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetFacade();
        backend = new AccountBackend();
        backend.addApp("app-1", "key-1", "", "");
        backend.site.put("loginConfig", loginConfig.put("phoneLogin", true).put("userLogin", true).put("startPage", 3));
        SdkTestSupport.setBaseUrl(backend.url());
        assertEquals("init", SdkTestSupport.init("app-1", "key-1"));
        // The listener's entries interleave with the login callback's in events, giving sequences
        // such as "login player1-1, changed true".
        BaiYouSdk.getInstance().setAccountChangedListener(loggedIn -> events.add("changed " + loggedIn));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * One callback serves the whole test, so every login, cancel or failure from repeated
     * startLogin calls lands in the same list.
     */
    private final LoginCallback loginCallback = SdkTestSupport.login(events);

    /** The game's part: asks for login and the system starts the screen it launched. */
    private void startLogin() throws InterruptedException {
        BaiYouSdk.getInstance().login(game, loginCallback);
        open(shadowOf(game).getNextStartedActivity());
    }

    private void open(Intent intent) throws InterruptedException {
        // setup runs create, start and resume; the controller is kept so tests can later tear the
        // screen down.
        controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        screen = controller.get();
        // The wait ends once the screen has left page 0, whichever page it chose.
        SdkTestSupport.await(() -> screen.currentPage != 0);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void agree() {
        ((CheckBox) screen.findViewById(R.id.bycw_sdk_cbphone)).setChecked(true);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void awaitPage(int page) throws InterruptedException {
        SdkTestSupport.await(() -> screen.currentPage == page);
        assertEquals(page, screen.currentPage);
    }

    private void clickRow(int listId, int position) {
        ListView list = screen.findViewById(listId);
        list.getAdapter().getView(position, null, list).performClick();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Registers a resolvable activity for the box auth action under the box package, so an intent
     * query for that action finds the app.
     */
    private void installBoxApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = BoxAppLocator.BOX_PACKAGE;
        info.activityInfo.name = BoxAppLocator.BOX_PACKAGE + ".AuthActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = BoxAppLocator.BOX_PACKAGE;
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(BoxAppLocator.ACTION_BOX_AUTH), info);
    }

    /** From a login page with the account typed in: agree, log in and land on the sub-account chooser. */
    private void logInWithPassword(String account, String password) throws InterruptedException {
        type(R.id.bycw_sdk_edtUser, account);
        type(R.id.bycw_sdk_edtPwd, password);
        agree();
        click(R.id.bycw_sdk_tvLogin);
        // Page 10 is where a successful login lands: the sub-account chooser.
        awaitPage(10);
    }

    private void enterGameWithFirstSubAccount() throws InterruptedException {
        clickRow(R.id.bycw_sdk_listSmall, 0);
        // Entering finishes the screen, which the wait takes as the sign that the chosen
        // sub-account was dispatched.
        SdkTestSupport.await(() -> screen.isFinishing());
    }

    /** From the sub-account chooser: adds one and comes back to the chooser. */
    private void addSubAccount(String name) throws InterruptedException {
        // The count is taken before adding, so the wait needs exactly one more sub-account and a
        // return to page 10.
        int count = screen.subAccounts.size();
        click(R.id.bycw_sdk_tvAdd);
        awaitPage(11);
        type(R.id.bycw_sdk_edtNum, name);
        click(R.id.bycw_sdk_tvSure);
        SdkTestSupport.await(() -> screen.subAccounts.size() == count + 1 && screen.currentPage == 10);
    }

    @Test
    public void accountLoginThenSubAccountEntersTheGameOnce() throws Exception {
        startLogin();
        // With start page 3 from setUp and nothing else set, the password page opens first.
        assertEquals(3, screen.currentPage);
        logInWithPassword("player1", "secret1");
        enterGameWithFirstSubAccount();
        // Destroying the screen after entering must not add a cancel: events holds only the login
        // and the change.
        controller.pause().stop().destroy();

        assertEquals("[login player1-1, changed true]", events.toString());
        assertTrue(BaiYouSdk.getInstance().isLoggedIn());
        assertEquals("player1", SavedLoginHolder.current.username);
    }

    @Test
    public void startPageFollowsConfigSavedLoginAndBoxApp() throws Exception {
        // Start page 0 opens page 4. A saved login then brings page 3 back, and with boxLogin on
        // and the box app installed, page 2 wins over both.
        loginConfig.put("startPage", 0);
        startLogin();
        assertEquals(4, screen.currentPage);
        controller.pause().stop().destroy();

        SavedLoginHolder.save(game, "player1", null);
        startLogin();
        assertEquals(3, screen.currentPage);
        controller.pause().stop().destroy();

        loginConfig.put("boxLogin", true);
        installBoxApp();
        startLogin();
        assertEquals(2, screen.currentPage);
    }

    @Test
    public void phoneLoginWithSmsCodeAndCountdown() throws Exception {
        loginConfig.put("startPage", 4);
        startLogin();
        awaitPage(4);
        type(R.id.bycw_sdk_edtPhone, "13800000001");
        click(R.id.bycw_sdk_tvCode);
        TextView codeButton = screen.findViewById(R.id.bycw_sdk_tvCode);
        // The button is disabled while the countdown runs, and right after the send its label
        // shows the full 60 seconds.
        SdkTestSupport.await(() -> !codeButton.isEnabled());
        assertEquals("60s后重试", codeButton.getText().toString());

        type(R.id.bycw_sdk_edtCode, backend.lastSmsCode("13800000001"));
        agree();
        click(R.id.bycw_sdk_tvLogin);
        awaitPage(10);
        enterGameWithFirstSubAccount();

        assertEquals("[login 13800000001-1, changed true]", events.toString());
        assertTrue(SavedLoginHolder.current.isValid());
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        startLogin();
        // The same id is the register link on the login page and the submit button on page 5, so
        // the two clicks do different things.
        click(R.id.bycw_sdk_tvRegister);
        awaitPage(5);
        type(R.id.bycw_sdk_edtName, "newcomer");
        type(R.id.bycw_sdk_edtPwd, "secret9");
        agree();
        click(R.id.bycw_sdk_tvRegister);
        awaitPage(10);
        enterGameWithFirstSubAccount();

        assertEquals("[login newcomer-1, changed true]", events.toString());
    }

    @Test
    public void boxAppAuthorisesTheLogin() throws Exception {
        loginConfig.put("boxLogin", true);
        installBoxApp();
        startLogin();
        assertEquals(2, screen.currentPage);
        agree();
        click(R.id.bycw_sdk_tvLogin);
        // On page 2 the login click starts the box app for a result; receiveResult below matches
        // the reply to this request by its intent.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(45325, request.requestCode);
        assertEquals(BoxAppLocator.ACTION_BOX_AUTH, request.intent.getAction());

        // The auth is registered on the backend before the result arrives, so the login that
        // follows resolves to boxer and its first sub-account, boxer-1.
        backend.addBoxAuth("auth-1", "box-token-1", "boxer");
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("bycw_auth_code", "auth-1").putExtra("bycw_box_token", "box-token-1"));
        awaitPage(10);
        enterGameWithFirstSubAccount();

        assertEquals("[login boxer-1, changed true]", events.toString());
    }

    @Test
    public void realNameIsCheckedDuringLogin() throws Exception {
        loginConfig.put("realNameRequired", true);
        startLogin();
        type(R.id.bycw_sdk_edtUser, "player1");
        type(R.id.bycw_sdk_edtPwd, "secret1");
        agree();
        click(R.id.bycw_sdk_tvLogin);
        // With realNameRequired on, the password login shows a dialog before the chooser, and it
        // cannot be cancelled by back or an outside tap.
        SdkTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // tv3 in that dialog leads to the real-name page 9; submitting there goes on to the
        // chooser.
        dialog.findViewById(R.id.bycw_sdk_tv3).performClick();
        awaitPage(9);

        type(R.id.bycw_sdk_edtName, "张三");
        type(R.id.bycw_sdk_edtIDCard, "11010519491231002X");
        click(R.id.bycw_sdk_tvSubmit);
        awaitPage(10);
        enterGameWithFirstSubAccount();

        assertEquals("[login player1-1, changed true]", events.toString());
    }

    @Test
    public void subAccountsCanBeAddedAndRecovered() throws Exception {
        startLogin();
        logInWithPassword("player1", "secret1");
        addSubAccount("小号二");
        assertEquals(2, ((ListView) screen.findViewById(R.id.bycw_sdk_listSmall)).getAdapter().getCount());

        // The recycling happens only on the backend, so the list is reloaded through the presenter
        // to pick it up.
        backend.recycleSubAccount("player1", "player1-1");
        screen.presenter.loadSubAccounts();
        SdkTestSupport.await(() -> ((ListView) screen.findViewById(R.id.bycw_sdk_listRecycled)).getAdapter().getCount() == 1);
        // Clicking a recycled row asks for confirmation in an AlertDialog; its positive button
        // recovers the sub-account.
        clickRow(R.id.bycw_sdk_listRecycled, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SdkTestSupport.await(() -> ((ListView) screen.findViewById(R.id.bycw_sdk_listSmall)).getAdapter().getCount() == 2);

        assertEquals("小号已取回", toast());
        // After recovery both sub-accounts are active again and the recycled list is empty.
        assertEquals(0, ((ListView) screen.findViewById(R.id.bycw_sdk_listRecycled)).getAdapter().getCount());
    }

    @Test
    public void backOnTheLoginScreensCancelsOnce() throws Exception {
        startLogin();
        // Back and the destroy that follows together yield a single cancel.
        screen.onBackPressed();
        controller.pause().stop().destroy();

        assertTrue(screen.isFinishing());
        assertEquals("[cancel]", events.toString());
    }

    @Test
    public void switchingAccountLogsOutAndStartsLoginAgain() throws Exception {
        // With the switch on, the second login would enter with the last sub-account at once.
        AutoLoginStore.save(game, false);
        startLogin();
        logInWithPassword("player1", "secret1");
        enterGameWithFirstSubAccount();
        startLogin();
        logInWithPassword("player1", "secret1");
        // The switch button on the chooser logs out, finishes the screen and starts a new one in
        // login mode; the logout is reported as a second change, with false.
        click(R.id.bycw_sdk_tvSwitch);

        assertFalse(BaiYouSdk.getInstance().isLoggedIn());
        assertTrue(screen.isFinishing());
        assertEquals("login", shadowOf(screen).getNextStartedActivity().getStringExtra("bycw_sdk_mode"));
        assertEquals("[login player1-1, changed true, changed false]", events.toString());
    }

    @Test
    public void loginFormErrors() throws Exception {
        startLogin();
        // Checks run on the click with no wait: agreement first, then the account and password
        // format.
        click(R.id.bycw_sdk_tvLogin);
        assertEquals("请先阅读用户协议与隐私政策", toast());
        agree();
        type(R.id.bycw_sdk_edtUser, "");
        type(R.id.bycw_sdk_edtPwd, "secret1");
        click(R.id.bycw_sdk_tvLogin);
        assertEquals("请输入正确的账号和密码", toast());
        type(R.id.bycw_sdk_edtUser, "player1");
        // A three-letter password fails the same format check as an empty account.
        type(R.id.bycw_sdk_edtPwd, "abc");
        click(R.id.bycw_sdk_tvLogin);
        assertEquals("请输入正确的账号和密码", toast());

        // Logs player1 in directly through the presenter's client and waits for success, so the
        // wrong password below is refused by the backend rather than by the form check.
        screen.presenter.api.accountLogin("player1", "secret1", new ApiCallback<LoginResultInfo>() {
            @Override
            public void onSuccess(LoginResultInfo result) {
                events.add("registered");
            }

            @Override
            public void onFailure(SdkError error) {
                events.add(error.code);
            }
        });
        SdkTestSupport.await(() -> events.contains("registered"));
        type(R.id.bycw_sdk_edtPwd, "wrong-password");
        click(R.id.bycw_sdk_tvLogin);
        // The backend's refusal arrives asynchronously, hence the wait; the page stays on 3.
        SdkTestSupport.await(() -> "账号或密码错误".equals(toast()));
        assertEquals("账号或密码错误", toast());
        assertEquals(3, screen.currentPage);

        click(R.id.bycw_sdk_tvPhoneLogin);
        awaitPage(4);
        // A seven-digit phone is rejected before any code is requested.
        type(R.id.bycw_sdk_edtPhone, "1380000");
        click(R.id.bycw_sdk_tvCode);
        assertEquals("请输入正确的手机号", toast());
        type(R.id.bycw_sdk_edtPhone, "13800000001");
        // A two-digit code fails the form check even with a valid phone and the agreement ticked.
        type(R.id.bycw_sdk_edtCode, "12");
        agree();
        click(R.id.bycw_sdk_tvLogin);
        assertEquals("请输入正确的手机号和验证码", toast());
    }

    @Test
    public void switchSubAccountEntersWithTheChosenOne() throws Exception {
        startLogin();
        logInWithPassword("player1", "secret1");
        addSubAccount("小号二");
        enterGameWithFirstSubAccount();
        // switchSubAccount opens the screen on the chooser; row 1 is the sub-account added
        // earlier.
        BaiYouSdk.getInstance().switchSubAccount(game, loginCallback);
        open(shadowOf(game).getNextStartedActivity());
        awaitPage(10);
        clickRow(R.id.bycw_sdk_listSmall, 1);
        SdkTestSupport.await(() -> screen.isFinishing());

        assertEquals("[login player1-1, changed true, login 小号二, changed true]", events.toString());
        assertEquals("小号二", BaiYouSdk.getInstance().getLoginResult().subAccountName);
        BaiYouSdk.getInstance().openFloatPanel(game, SdkTestSupport.result(events));
        open(shadowOf(game).getNextStartedActivity());
        // The centre's account info shows the chosen sub-account, so the facade kept the switch.
        SdkTestSupport.await(() -> screen.accountInfo != null && screen.accountInfo.subAccountName.equals("小号二"));
        assertEquals("小号:小号二", ((TextView) screen.findViewById(R.id.bycw_sdk_tvAccount)).getText().toString());
    }

    @Test
    public void autoLoginEntersWithTheLastSubAccountWithoutTheChooser() throws Exception {
        startLogin();
        logInWithPassword("player1", "secret1");
        addSubAccount("小号二");
        clickRow(R.id.bycw_sdk_listSmall, 1);
        SdkTestSupport.await(() -> screen.isFinishing());
        startLogin();
        logInWithPassword("player1", "secret1");
        // Auto login is on unless switched off, so the second password login enters with the last
        // chosen sub-account without building the chooser's list.
        assertNull(screen.findViewById(R.id.bycw_sdk_listSmall));
        SdkTestSupport.await(() -> screen.isFinishing());

        assertEquals("[login 小号二, changed true, login 小号二, changed true]", events.toString());
    }

    @Test
    public void autoLoginSwitchedOffInTheUserCentreShowsTheChooser() throws Exception {
        startLogin();
        logInWithPassword("player1", "secret1");
        enterGameWithFirstSubAccount();
        BaiYouSdk.getInstance().openFloatPanel(game, SdkTestSupport.result(events));
        open(shadowOf(game).getNextStartedActivity());
        ListView settings = screen.findViewById(R.id.bycw_sdk_listView);
        // Row 2 of the settings list holds the auto-login box as its third child; the test first
        // checks that it starts ticked.
        CheckBox autoLogin = (CheckBox) ((ViewGroup) settings.getAdapter().getView(2, null, settings)).getChildAt(2);
        assertTrue(autoLogin.isChecked());
        autoLogin.performClick();
        controller.pause().stop().destroy();
        startLogin();
        logInWithPassword("player1", "secret1");
        // Two seconds of looper time let any automatic entry run; the screen must still be open on
        // the chooser afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(screen.isFinishing());
        assertEquals(1, ((ListView) screen.findViewById(R.id.bycw_sdk_listSmall)).getAdapter().getCount());
        // The "ok" is openFloatPanel's result. No second login is reported, since no sub-account
        // was chosen.
        assertEquals("[login player1-1, changed true, ok]", events.toString());
    }
}
