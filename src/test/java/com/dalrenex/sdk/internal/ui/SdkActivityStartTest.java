/*
 * Covers the screens a game can open before any login: startup announcements, the agreements and a
 * floating-menu link. Each test fills the backend's site data and calls one facade method with the
 * game activity. open() then builds SdkActivity from the intent that call started, and the test
 * drives its views. A test ends by checking that the screen finishes and that the callback
 * recorded exactly the expected events.
 */
package com.dalrenex.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrenex.backend.AccountBackend;
import com.dalrenex.sdk.BaiYouSdk;
import com.dalrenex.sdk.R;
import com.dalrenex.sdk.SdkTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What a game opens before any login: the startup announcements, the agreements and a floating-menu link. */
@RunWith(RobolectricTestRunner.class)
public class SdkActivityStartTest {
    private AccountBackend backend;
    private Activity game;
    /**
     * Kept so that a test can run the screen's lifecycle on to destroy after it finishes.
     */
    private ActivityController<SdkActivity> controller;
    private SdkActivity screen;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetFacade();
        backend = new AccountBackend();
        backend.addApp("app-1", "key-1", "", "");
        SdkTestSupport.setBaseUrl(backend.url());
        assertEquals("init", SdkTestSupport.init("app-1", "key-1"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** The system starts the screen that the facade call launched. */
    private void open() {
        // getNextStartedActivity hands out the intent the game started, so open() must follow the
        // facade call.
        controller = Robolectric.buildActivity(SdkActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        screen = controller.get();
    }

    private String shownTitle() {
        // Returns "" while no content view exists, so await can poll this before the first page
        // appears.
        return screen.contentView == null ? "" : ((TextView) screen.contentView.findViewById(R.id.bycw_sdk_title)).getText().toString();
    }

    @Test
    public void startupAnnouncementsShowInTurnAndABannerIsSavedByLongPress() throws Exception {
        // Three notices, where a2 has status 0; the test expects a1 and then a3, and a2 is never
        // shown.
        backend.site.put("notices", new JSONArray()
                .put(new JSONObject().put("id", "a1").put("title", "开服公告").put("imageUrl", backend.url() + "images/banner.png").put("status", 1))
                .put(new JSONObject().put("id", "a2").put("title", "停用公告").put("content", "<p>不再显示</p>").put("status", 0))
                .put(new JSONObject().put("id", "a3").put("title", "维护公告").put("content", "<p>今晚维护</p>").put("status", 1)));
        BaiYouSdk.getInstance().showStartupAnnouncements(game, SdkTestSupport.result(events));
        open();
        SdkTestSupport.await(() -> "开服公告".equals(shownTitle()));
        ImageView banner = screen.contentView.findViewById(R.id.bycw_sdk_ivBanner);
        // The banner loads from the backend's image URL; the long press is only tried once a
        // drawable is set.
        SdkTestSupport.await(() -> banner.getDrawable() != null);
        // Robolectric's content resolver stands for the gallery: the picture is written to the first image it inserts.
        ShadowContentResolver gallery = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Whatever the save writes to the first inserted image lands in saved, which is checked to
        // be non-empty below.
        gallery.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        banner.performLongClick();
        SdkTestSupport.await(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals("image/png", gallery.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(saved.size() > 0);

        // Close moves on to the next shown notice; closing the last one finishes the screen.
        screen.contentView.findViewById(R.id.bycw_sdk_tvClose).performClick();
        assertEquals("维护公告", shownTitle());
        screen.contentView.findViewById(R.id.bycw_sdk_tvClose).performClick();
        assertTrue(screen.isFinishing());
        // The lifecycle runs to destroy before events are checked, so the single ok must still be
        // the only entry after teardown.
        controller.pause().stop().destroy();

        assertEquals("[ok]", events.toString());
    }

    @Test
    public void agreementsShowTheOperatorsTextsAndCloseTheScreen() throws Exception {
        // Two contents keyed "1" and "2", each carrying a type and its HTML.
        backend.site.put("contents", new JSONObject()
                .put("1", new JSONObject().put("type", "1").put("content", "<h2>运营方用户协议</h2>"))
                .put("2", new JSONObject().put("type", "2").put("content", "<h2>运营方隐私政策</h2>")));
        BaiYouSdk.getInstance().showAgreements(game, SdkTestSupport.result(events));
        open();
        assertEquals(26, screen.currentPage);
        // The web view may be loaded after the screen opens, so the test waits until both texts
        // appear in the last loaded data.
        SdkTestSupport.await(() -> shownAgreement().contains("运营方用户协议") && shownAgreement().contains("运营方隐私政策"));
        assertTrue(shownAgreement().contains("运营方隐私政策"));
        ((com.dalrenex.sdk.internal.widget.BycwTitleView) screen.findViewById(R.id.bycw_sdk_titleView)).getClose().performClick();

        assertTrue(screen.isFinishing());
        // No toast is shown on the way out.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private String shownAgreement() {
        // Reads the data passed to the last loadDataWithBaseURL call on the screen's web view.
        return shadowOf((WebView) screen.findViewById(R.id.bycw_sdk_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void floatingMenuLinkOpensTheInAppBrowser() throws Exception {
        String url = backend.url() + "pay/none";
        // The title, "998", the link and two empty strings are passed exactly as they stand.
        BaiYouSdk.getInstance().openFloatNav(game, "活动中心", "998", url, "", "", SdkTestSupport.result(events));
        open();
        // This screen finishes at once and starts SdkBrowserActivity, which is built here from
        // that started intent.
        assertTrue(screen.isFinishing());
        SdkBrowserActivity browser = Robolectric.buildActivity(SdkBrowserActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();

        assertEquals("活动中心", ((TextView) browser.findViewById(R.id.bycw_sdk_tvTitle)).getText().toString());
        // The browser shows the given title and loads the given link unchanged.
        assertEquals(url, shadowOf(browser.webView).getLastLoadedUrl());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        // Backing out of the browser finishes it, and one ok is the only event.
        assertEquals("[ok]", events.toString());
    }
}
