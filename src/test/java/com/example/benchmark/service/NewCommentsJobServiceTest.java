/*
 * Checks the new-replies job against BackendStub. setUp starts the stub, maps token-1 to the phone
 * in the stub's users, and signs AccountManager in with the same phone and token, so the job's
 * requests are answered for that user. The first test queues one type 1 reply and starts the job,
 * then waits until the job calls jobFinished. It checks the notification title is the single-reply
 * plural, then feeds the notification's saved tap intent to NewCommentsReceiver. That must open
 * ActivityMessage with type 1, and its first page's URL must point at the stub. The second test
 * signs out and expects no message screen to open.
 */
package com.example.benchmark.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.benchmark.ui.message.activity.ActivityMessage;
import com.example.benchmark.ui.message.fragment.FragmentMessage;
import com.example.benchmark.ui.user.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import app.support.AccountManager;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewCommentsJobServiceTest {
    private static final String PHONE = "13800000000";
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendStub.start();
        app = RuntimeEnvironment.getApplication();
        // The stub's user map and the account must carry the same token, or the job's request
        // would not be tied to PHONE.
        BackendStub.store().users.put("token-1", PHONE);
        AccountManager.getInstance(app).userInfo = new UserInfo(PHONE, null, "token-1", PHONE);
    }

    @Test
    public void aReplyIsNotifiedAndItsTapOpensTheDeviceMessages() throws Exception {
        Map<String, Object> reply = new HashMap<>();
        reply.put("to", PHONE);
        // Type 1 is later expected as the message type extra on the screen the tap opens.
        reply.put("type", 1);
        reply.put("text", "a reply");
        BackendStub.store().messages.add(reply);

        NewCommentsJobService service = Robolectric.setupService(NewCommentsJobService.class);
        // Null parameters are accepted. Returning true means the work carries on elsewhere and the
        // job ends later through jobFinished, which the loop below waits for.
        assertTrue(service.onStartJob(null));
        long end = System.currentTimeMillis() + 10000;
        // The loop fails the test after 10 s; idling the main looper lets callbacks the job posts
        // there run.
        while (!shadowOf(service).getIsJobFinished()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NewCommentsJobService.NOTIFICATION_ID);
        // Quantity 1 picks the singular form and the format argument 1 fills in the count.
        assertEquals(app.getResources().getQuantityString(com.example.ABenchMark.R.plurals.you_received_replies, 1, 1),
                notification.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent unwraps the PendingIntent. The system does not deliver the tap here, so
        // the test calls onReceive with that intent itself.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        new NewCommentsJobService.NewCommentsReceiver().onReceive(app, tap);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMessage.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra(ActivityMessage.EXTRA_MESSAGE_TYPE, 0));

        ActivityMessage screen = Robolectric.buildActivity(ActivityMessage.class, opened).setup().get();
        // Adapter item 0 is the first page of the message screen.
        FragmentMessage page = (FragmentMessage) screen.adapter.getItem(0);
        assertTrue(page.getArguments().getString(FragmentMessage.EXTRA_URL).startsWith(BackendStub.url()));
    }

    @Test
    public void aTapWhenSignedOutOpensNoMessages() {
        // A user with every field null counts as signed out.
        AccountManager.getInstance(app).userInfo = new UserInfo(null, null, null, null);
        new NewCommentsJobService.NewCommentsReceiver().onReceive(app,
                NewCommentsJobService.NewCommentsReceiver.buildType1Intent(app));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Passes when nothing starts or when something other than ActivityMessage does.
        assertTrue(opened == null || !ActivityMessage.class.getName().equals(opened.getComponent().getClassName()));
    }
}
