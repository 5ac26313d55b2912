/*
 * Hosts UserFragment in a bare activity and checks which screen each row opens before and after
 * signing in. AccountManager is a static singleton, so it is dropped first to start signed out.
 * The login is then saved through it, and onHiddenChanged(false) makes the fragment read it again.
 */
package app.support;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.feedback.activity.ActivityFeedback;
import com.example.benchmark.ui.user.activity.ActivityUserInfo;
import com.example.benchmark.ui.user.activity.UserLoginActivity;
import com.example.benchmark.ui.user.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Test
    public void meTabOpensSignInOrProfileFeedbackAndPartnerPages() throws Exception {
        BackendStub.start(); // signing in sends the saved results
        AccountManager.instance = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserFragment me = UserFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        // While signed out, loggedGroup is hidden and the comment row leads to the login screen.
        assertEquals(View.GONE, me.loggedGroup.getVisibility());
        me.deviceCommentText.performClick();
        assertEquals(UserLoginActivity.class.getName(), next(host));

        // Of these values, only the first, Tester, appears in the checks below.
        AccountManager.getInstance().saveLogin(new UserInfo("Tester", null, "t0k3n", "5550100"));
        // Calling the callback as if the tab were shown again refreshes the header from the saved
        // login.
        me.onHiddenChanged(false);
        assertEquals("Tester", me.userNameText.getText().toString());
        assertEquals(View.VISIBLE, me.loggedGroup.getVisibility());
        // Once signed in, the registration row opens the profile screen, the feedback row opens
        // ActivityFeedback and adHsbText opens the browser.
        me.registerLoginGroup.performClick();
        assertEquals(ActivityUserInfo.class.getName(), next(host));
        me.feedbackGroup.performClick();
        assertEquals(ActivityFeedback.class.getName(), next(host));
        me.adHsbText.performClick();
        assertEquals(WebBrowserActivity.class.getName(), next(host));
    }

    /**
     * Class name of the next activity the host started. Each call takes that intent off the queue,
     * so successive calls match successive clicks.
     */
    private static String next(AppCompatActivity host) {
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }
}
