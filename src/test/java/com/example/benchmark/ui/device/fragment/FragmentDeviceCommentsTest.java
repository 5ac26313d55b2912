/*
 * Walks the device comments page's Java bridge against BackendStub. A FragmentDeviceComments is
 * built from the first tab that CommentsRepository makes, and it loads the stub's comments page.
 * Its WebInterface is then called as the page's script would call it. Signed out, checktoken fails
 * and the login screen opens. After signing in through the stub's token endpoint, the comment
 * payload and the tag payload are fetched directly and land in the stub's posts under the user.
 * fetchPhonePraise must then report a rating of 4.0 from one comment.
 */
package com.example.benchmark.ui.device.fragment;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.example.benchmark.ui.device.activity.ActivityDeviceTags;
import com.example.benchmark.ui.user.activity.UserLoginActivity;
import com.example.utils.jni;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.Map;

import app.support.AccountManager;
import app.support.CommentsCallback;
import app.support.CommentsRepository;
import app.support.HttpClientProvider;
import app.support.PhonePraise;
import app.support.RankingFragmentTest;
import okhttp3.FormBody;
import okhttp3.Request;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentDeviceCommentsTest {

    static String fetch(Request request) throws Exception {
        // Runs the request synchronously on the test thread with the app's client builder and
        // returns the whole body as a string.
        return HttpClientProvider.newBuilder().build().newCall(request).execute().body().string();
    }

    @Test
    public void aSignedInUserCommentsOnThisDeviceAndItsRatingCounts() throws Exception {
        BackendStub.start();
        BackendStub.store().posts.clear(); // the rating below counts this test's comment alone
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        CommentsRepository repository = new CommentsRepository(activity, "", "", Build.BRAND, Build.MODEL, Build.DEVICE);
        FragmentDeviceComments comments = FragmentDeviceComments.newInstance(repository.buildTabs(activity, false).get(0).extras);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
        // The URL the WebView last loaded must begin with the stub's comments page and a gpv
        // query.
        String url = shadowOf(comments.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(BackendStub.url() + "/comments/index_other.php?gpv="));
        // A bridge instance made directly lets the test call the methods the page's script would
        // call.
        FragmentDeviceComments.WebInterface page = comments.new WebInterface(activity);

        // signed out: the page may not post, the sign-in screen opens
        assertFalse(page.checktoken());
        // Idling lets the posted start of the login screen happen before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(UserLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // signed in with the stand-in's sign-in, the page's send posts under the user
        String answer = jni.b(fetch(new Request.Builder().url(BackendStub.url() + "/api/token?act=c")
                .post(new FormBody.Builder().add("phone", "5550100").build()).build()), "");
        JsonObject token = new com.google.gson.Gson().fromJson(answer, JsonObject.class);
        AccountManager.getInstance(activity).getUserInfo().setToken(token.get("token").getAsString());
        AccountManager.getInstance(activity).getUserInfo().setPhone("5550100");
        // Called after the token and phone change and before checktoken is asked again.
        comments.commentsData.initParams();
        assertTrue(page.checktoken());
        // The payload is URL-encoded because it travels as the gpv query value; the test fetches
        // the page itself instead of the WebView doing so.
        fetch(new Request.Builder().url(BackendStub.url() + "/comments/index_other.php?gpv="
                + URLEncoder.encode(page.getsendgpv("4", "Runs cool"), "UTF-8")).build());
        // The newest post is the last one in the list.
        Map<String, Object> post = BackendStub.store().posts.get(BackendStub.store().posts.size() - 1);
        assertEquals("5550100", post.get("author"));
        assertEquals("Runs cool", post.get("content"));

        // the page's tags open the tags screen, whose page adds a tag under the user
        page.gettaglist(BackendStub.url() + "/comments/tags.php?gpv=", "");
        // Idling lets gettaglist's start of ActivityDeviceTags happen, and its intent then builds
        // that screen.
        ShadowLooper.idleMainLooper();
        ActivityDeviceTags tags = Robolectric.buildActivity(ActivityDeviceTags.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        fetch(new Request.Builder().url(BackendStub.url() + "/comments/tags.php?gpv="
                + URLEncoder.encode(tags.new WebInterface(tags).getpostgpv("Smooth"), "UTF-8")).build());
        post = BackendStub.store().posts.get(BackendStub.store().posts.size() - 1);
        assertEquals("tag", post.get("kind"));
        assertEquals("5550100", post.get("author"));

        // the device's rating (the verify report's praise) counts the comment
        PhonePraise[] praise = new PhonePraise[1];
        // onFailure is empty, so a failed fetch leaves praise[0] null and the wait below times
        // out.
        CommentsRepository.fetchPhonePraise(activity, new CommentsCallback<PhonePraise>() {
            @Override
            public void onSuccess(PhonePraise data) {
                praise[0] = data;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        RankingFragmentTest.waitFor(() -> praise[0] != null);
        // One comment with rating "4" gives the rating "4.0" and a comment count of "1", both as
        // strings.
        assertEquals("4.0", praise[0].getRating());
        assertEquals("1", praise[0].getCommentCount());
    }
}
