/*
 * Shared helpers for the account library's Robolectric tests. They reset the BaiYouSdk singleton,
 * point the API client at a test backend through the application's meta-data, and drive
 * asynchronous work by polling a condition while advancing the main looper. The tests call
 * setBaseUrl, then init, then logIn: logIn uses ApiProvider.get() and then hands the first
 * sub-account to the facade. The view helpers walk a view tree depth-first by visible text or
 * hint, so tests can tap and type without knowing view ids.
 */
package com.dalrenex.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import com.dalrenex.sdk.callback.InitCallback;
import com.dalrenex.sdk.callback.LoginCallback;
import com.dalrenex.sdk.callback.ResultCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiCallback;
import api.ApiProvider;
import model.LoginResultInfo;
import model.PlatformAccount;

/** What the account library's tests share: a fresh facade, the backend setting, and waiting on the main looper. */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /** The facade is a process singleton that outlives a test in Robolectric's class loader. */
    public static void resetFacade() throws Exception {
        // A second instance is built through the private constructor only to read its field
        // defaults. Copying every instance field from it onto the live singleton returns
        // getInstance() to a freshly constructed state while keeping the same object, so
        // references already held elsewhere see the reset too.
        Constructor<BaiYouSdk> constructor = BaiYouSdk.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        BaiYouSdk fresh = constructor.newInstance();
        for (Field field : BaiYouSdk.class.getDeclaredFields()) {
            // Static fields are skipped, so the singleton reference and any other static state
            // survive. The copy is shallow: the live instance ends up holding the very objects the
            // throwaway instance created.
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(BaiYouSdk.getInstance(), field.get(fresh));
            }
        }
    }

    /** The host app's setting that points the client at the backend. */
    public static void setBaseUrl(String url) {
        Application app = RuntimeEnvironment.getApplication();
        // The whole meta-data bundle is replaced, not added to, so any other meta-data keys the
        // application had are gone after this call.
        Bundle metaData = new Bundle();
        metaData.putString(ApiProvider.BASE_URL_KEY, url);
        // Writes into the package info kept by Robolectric's shadow package manager, so reads of
        // the application's meta-data made through the package manager after this return this
        // bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Lets the main looper and Robolectric's clock run until done, for five seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round. Each round sleeps 5 ms of real time for
        // background threads and advances the paused main looper by 10 ms, so 500 rounds give
        // about 2.5 s of wall time and 5 s of looper time. On timeout the loop just returns,
        // leaving callers to assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Initialises the facade and waits for its answer: "init", or the error code. */
    public static String init(String appId, String clientKey) throws InterruptedException {
        // The answer goes into a list because the anonymous callback can only reach effectively
        // final locals. Only the first entry is returned, so a second callback call would be
        // ignored.
        List<String> answer = new ArrayList<>();
        BaiYouSdk.getInstance().init(RuntimeEnvironment.getApplication(),
                new SdkConfig.Builder().appId(appId).clientKey(clientKey).build(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        answer.add("init");
                    }

                    @Override
                    public void onFailure(SdkError error) {
                        answer.add(error.code);
                    }
                });
        // If neither callback fires within the wait, answer stays empty and get(0) throws
        // IndexOutOfBoundsException, which fails the test.
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }

    /** Does the login screens' part through the client: signs in and enters with the first sub-account. */
    public static void logIn(String account, String password) throws InterruptedException {
        List<LoginResultInfo> login = new ArrayList<>();
        // Any failure of these client calls throws AssertionError from the collect callback, on
        // whichever thread delivers it.
        ApiProvider.get().accountLogin(account, password, collect(login));
        await(() -> !login.isEmpty());
        List<List<PlatformAccount>> subs = new ArrayList<>();
        ApiProvider.get().fetchSubAccounts(collect(subs));
        await(() -> !subs.isEmpty());
        // Uses the first fetched sub-account with the login's user id and token. The account must
        // already own at least one sub-account, or get(0) throws.
        BaiYouSdk.getInstance().dispatchLogin(subs.get(0).get(0), login.get(0).userId, login.get(0).token);
    }

    /** A result callback that adds "ok", or the error code, to events. */
    public static ResultCallback result(List<String> events) {
        // Events are appended in the order callbacks arrive, so tests compare the list's toString
        // with an expected sequence.
        return new ResultCallback() {
            @Override
            public void onSuccess() {
                events.add("ok");
            }

            @Override
            public void onFailure(SdkError error) {
                events.add(error.code);
            }
        };
    }

    /** A login callback that adds "login {sub-account}", "cancel" or the error code to events. */
    public static LoginCallback login(List<String> events) {
        return new LoginCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                // Only the sub-account name is recorded, which is how tests tell which sub-account
                // was entered.
                events.add("login " + result.subAccountName);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onFailure(SdkError error) {
                events.add(error.code);
            }
        };
    }

    /** Every text a view shows, its children's included, joined by spaces. */
    public static String texts(View view) {
        // A TextView is treated as a leaf: its own text is returned and its children are never
        // visited. This also covers subclasses such as EditText and CheckBox.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // The ViewGroup check sits in the loop condition, so a plain View yields an empty string.
        // Each child adds a leading space: a group whose children show "a" and "b" gives " a b".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(' ').append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps the first text under root that starts with label, or the nearest parent that takes clicks. */
    public static void tap(View root, String label) {
        View found = find(root, label);
        if (found == null) {
            // The message lists every text under root to show what was on screen. texts already
            // starts with a space, so it follows "in" directly.
            throw new AssertionError("no \"" + label + "\" in" + texts(root));
        }
        // Climbs from the matched text until a view with a click listener is found. If none has
        // one, the climb stops at the topmost View ancestor and that view is clicked.
        while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    /** Types text into the first field under root whose hint starts with hint. */
    public static void type(View root, String hint, String text) {
        ((TextView) find(root, hint)).setText(text);
    }

    private static View find(View view, String label) {
        // Matches by prefix on either the text or the hint. The search is depth-first in child
        // order and the first match wins, so a label shared by two views always finds the earlier
        // one.
        if (view instanceof TextView && (((TextView) view).getText().toString().startsWith(label)
                || ((TextView) view).getHint() != null && ((TextView) view).getHint().toString().startsWith(label))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        // Null means no match anywhere in the subtree: tap turns it into an AssertionError, while
        // type throws NullPointerException on setText.
        return null;
    }

    private static <T> ApiCallback<T> collect(List<T> into) {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                into.add(result);
            }

            @Override
            public void onFailure(SdkError error) {
                // A failed call fails the test with the error's message instead of being recorded,
                // so the lists callers wait on only ever hold successes.
                throw new AssertionError(error.message);
            }
        };
    }
}
