/*
 * Checks push handling under Robolectric: after each push the test reads back the notification
 * posted under GcmMessageHandler.NOTIFICATION_ID and the intent behind a tap on it. It also reads
 * the notification_ids set in shared preferences. One test covers where each message type leads,
 * one covers two messages started on the same service, and one covers the periodic job that
 * registers a token with StubServer. Each test begins with TestSupport.reset() and a signed-in
 * user.
 */
package com.example.phramacomm.ctu.Utilities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.example.phramacomm.ctu.Activities.FormsActivity;
import com.example.phramacomm.ctu.Activities.LandingActivity;
import com.example.phramacomm.ctu.Activities.SplashActivity;
import com.example.phramacomm.ctu.Framwork.FrameworkActivity;
import com.example.phramacomm.ctu.ItemDetailActivity;
import com.example.phramacomm.ctu.Models.FormsModel;
import com.example.phramacomm.ctu.R;
import com.example.phramacomm.ctu.Screens;
import com.example.phramacomm.ctu.TestSupport;
import com.example.phramacomm.ctu.stubs.StubServer;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        // reset comes first, because it clears the preferences-independent statics and the server
        // data that the sign-in and the assertions rely on.
        TestSupport.reset();
        TestSupport.signIn();
    }

    /**
     * Every message is posted under the same id, so each new notification replaces the previous
     * one. This method therefore reads the intent of the latest push, taken out of its
     * PendingIntent through the shadow.
     */
    private static Intent tapTarget() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = Shadows.shadowOf(manager).getNotification(GcmMessageHandler.NOTIFICATION_ID);
        return Shadows.shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void messageIsStoredPostedAndOpensItsTarget() throws Exception {
        // The timestamps differ, so each push makes its own entry; they come back as the first
        // field of the stored entries checked at the end.
        Screens.push("article", "1010", "Derby day", 1500000000000L);
        Intent tap = tapTarget();
        assertEquals(ItemDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1010", tap.getStringExtra(FrameworkActivity.ARTICLE_ID));

        Screens.push("interactionform", "202", "Survey", 1500000001000L);
        tap = tapTarget();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // the splash hands the form on to the home screen, which opens it
        LandingActivity landing = Screens.landing(Screens.launch(tap));
        Screens.follow(landing, FormsActivity.class);
        assertEquals("Feedback", FormsModel.SELECTED_FORM.getString("title"));
        // The launched splash registers for push in the background. The test waits until
        // StubServer has recorded that registration before it moves on.
        TestSupport.waitFor("the splash's push registration",
                () -> StubServer.state().optJSONArray("pushRegistrations").length() > 0);

        Screens.push("general", "", "Hello", 1500000002000L);
        tap = tapTarget();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // A general push carries no target, so the intent has no pushid extra.
        assertEquals(null, tap.getStringExtra("pushid"));

        // Each entry has the form time|type|title|id; the general message leaves the last field
        // empty. Comparing sets checks the contents but not their order.
        Set<String> stored = TestSupport.prefs().getStringSet("notification_ids", null);
        assertEquals(new HashSet<>(Arrays.asList("1500000000000|article|Derby day|1010",
                "1500000001000|interactionform|Survey|202", "1500000002000|general|Hello|")), stored);
    }

    @Test
    public void messagesQueuedTogetherAreEachPosted() throws Exception {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), GcmMessageHandler.class)
                .putExtra("type", "article").putExtra("typeId", "1010").putExtra("body", "Derby day");
        // a general message may come without a type
        Intent second = new Intent(RuntimeEnvironment.getApplication(), GcmMessageHandler.class)
                .putExtra("body", "Hello");
        // Two start commands with ids 1 and 2 reach the same service instance back to back, as
        // when messages arrive together.
        Robolectric.buildService(GcmMessageHandler.class, first).create().startCommand(0, 1)
                .withIntent(second).startCommand(0, 2);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The work may finish after startCommand returns, so the test polls until the
        // notification's title shows the second message's body, "Hello".
        TestSupport.waitFor("the second notification", () -> {
            Notification posted = Shadows.shadowOf(manager).getNotification(GcmMessageHandler.NOTIFICATION_ID);
            return posted != null && "Hello".equals(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        });
        assertEquals(SplashActivity.class.getName(), tapTarget().getComponent().getClassName());
        // Two distinct stored entries show that neither message overwrote the other.
        assertEquals(2, TestSupport.prefs().getStringSet("notification_ids", null).size());
    }

    @Test
    public void periodicJobIsScheduledAndRegistersTheToken() throws Exception {
        Screens.landing();
        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag("push_job");
        assertEquals(1, jobs.size());
        JobRequest job = jobs.iterator().next();
        // 270000000 ms is 75 hours.
        assertEquals(270000000L, job.getIntervalMs());

        // the platform runs it through android-job's service
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        // JobProxy.Common runs the request as the platform service would, and returns the job's
        // result to the test.
        assertEquals(Job.Result.SUCCESS,
                new JobProxy.Common(service, new JobCat("PushTest"), job.getJobId()).executeJobRequest(job));
        // The test expects a second register() with the same sender id to return the token the job
        // obtained.
        String token = GoogleCloudMessaging.getInstance(service)
                .register(RuntimeEnvironment.getApplication().getString(R.string.app_number));
        JSONArray registrations = StubServer.state().getJSONArray("pushRegistrations");
        TestSupport.waitFor("the token stored", () ->
                token.equals(TestSupport.prefs().getString("registration_id", null)));
        // The server's registerPush drops any entry that has the same regid, so registering one
        // token again still leaves a single entry.
        assertEquals(1, registrations.length());
        assertEquals(token, registrations.getJSONObject(0).getString("regid"));
        assertEquals(TestSupport.USER, registrations.getJSONObject(0).getString("email"));
    }
}
