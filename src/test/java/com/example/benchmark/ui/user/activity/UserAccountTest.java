/*
 * Robolectric tests of sign-in, token checks, logout and account cancellation against BackendStub.
 * The login and cancellation pages are served through each activity's WebViewClient. Their
 * JavaScript bridges are called directly with replies fetched by the post helper. The
 * AccountManager static instance is reset, so each getInstance builds from the stored preferences.
 * The token check is replayed by clearing its stored time.
 */
package com.example.benchmark.ui.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebResourceResponse;

import app.support.AccountManager;
import app.support.JsonUtil;
import app.support.PreferenceStore;
import club.antutu.benchmark.R;
import com.example.benchmark.ui.user.model.UserInfo;
import com.example.utils.jni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    /**
     * The Robolectric application context, used for the login intent and the account's preference
     * store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        BackendStub.start();
        // Dropping the static instance makes the next getInstance build a new AccountManager, so
        // no sign-in leaks between tests.
        AccountManager.instance = null;
        // Granted so that network calls made by the app code are not refused by a permission
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE");
    }

    @Test
    public void signInOnThePageThenTheDailyTokenCheckKeepsOrDropsIt() throws Exception {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class,
                UserLoginActivity.createIntent(context, 1)).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        // Asks the WebViewClient to serve the URL the activity loaded; the page must call the
        // bridge's login.
        assertTrue(text(web.getWebViewClient().shouldInterceptRequest(activity.webView, web.getLastLoadedUrl()))
                .contains("user.login"));
        // The bridge is looked up under the JavaScript name "user" that the page uses.
        UserLoginActivity.WebInterface bridge = (UserLoginActivity.WebInterface) web.getJavascriptInterface("user");

        bridge.login(post("/api/token?act=c", "phone=")); // the stand-in gives no token without a phone
        assertFalse(AccountManager.getInstance().isLoggedIn());
        bridge.login(post("/api/token?act=c", "phone=5550100"));
        assertTrue(AccountManager.getInstance().isLoggedIn());
        // A successful login sets RESULT_OK and closes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Forces the once-a-day token check to run now and waits for it.
        checkTokenADayLater(); // still known to the server
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("5550100", AccountManager.getInstance().getUserInfo().getPhone());
        // Empties the server's user table, so the next check finds the token unknown and signs
        // out.
        BackendStub.store().users.clear(); // the server forgets the token
        checkTokenADayLater();
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void profileLogsOutAndAccountCancellationEndsTheAccount() throws Exception {
        signIn("13800000001");
        ActivityUserInfo info = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
        // The phone is masked to its first three and last four digits: 13800000001 becomes
        // 138****0001.
        assertEquals("138****0001", info.phoneText.getText().toString());
        shadowOf(info).clickMenuItem(R.id.action_user_info_logout);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(info.isFinishing());

        signIn("13812345678");
        info = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
        shadowOf(info).clickMenuItem(R.id.action_user_info_account_cancellation);
        // Cancellation opens for a result; the same intent is used below to deliver that result
        // back.
        Intent page = shadowOf(info).getNextStartedActivityForResult().intent;
        ActivityUserCancellation cancellation = Robolectric.buildActivity(ActivityUserCancellation.class, page).setup().get();
        ShadowWebView web = shadowOf(cancellation.webView);
        assertTrue(text(web.getWebViewClient().shouldInterceptRequest(cancellation.webView, web.getLastLoadedUrl()))
                .contains("user.success()"));
        ActivityUserCancellation.JsBridge bridge = (ActivityUserCancellation.JsBridge) web.getJavascriptInterface("user");
        // The bridge's userInfo() string is URL-encoded into the form field "data".
        post("/api/cancel", "data=" + URLEncoder.encode(bridge.userInfo(), "UTF-8")); // the page's Delete button
        assertFalse(BackendStub.store().users.containsValue("13812345678"));
        bridge.success();
        assertEquals(Activity.RESULT_OK, shadowOf(cancellation).getResultCode());
        // Feeding RESULT_OK back to the profile screen makes it sign out and close.
        shadowOf(info).receiveResult(page, Activity.RESULT_OK, null);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(info.isFinishing());
    }

    private static void signIn(String phone) throws Exception {
        // The raw server reply is passed through jni.b before being parsed as UserInfo.
        String reply = jni.b(post("/api/token?act=c", "phone=" + phone), "");
        assertTrue(AccountManager.getInstance().saveLogin(JsonUtil.fromJson(reply, UserInfo.class)));
    }

    private void checkTokenADayLater() throws InterruptedException {
        // Zeroing the stored check time makes the check due as if a day had passed. The new
        // instance then reads that time from preferences.
        PreferenceStore.getInstance(context, "_User").putLong(AccountManager.KEY_CHECK_TOKEN_TIME, 0L);
        AccountManager.instance = null;
        AccountManager.getInstance().checkUserToken();
        // Stops once the check has written a nonzero time or signed the user out, after at most
        // 250 × 20 ms = 5 s, idling the looper for posted results.
        for (int i = 0; i < 250 && AccountManager.getInstance().getUserInfo().getCheckTokenTime() == 0L
                && AccountManager.getInstance().isLoggedIn(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(BackendStub.url() + path).openConnection();
        // Setting doOutput makes HttpURLConnection send a POST with the form as its body.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as UTF-8; an error status makes getInputStream throw, failing the
        // test.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String text(WebResourceResponse response) throws Exception {
        // Drains the intercepted page body so its script text can be searched.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }
}
