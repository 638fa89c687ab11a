/*
 * Tests what happens when a posted push notification is opened or dismissed.
 * FcmListenerServiceTest delivers the push and waits for the notification. runJob then fires its
 * PendingIntent and runs NotificationExecuteService's work by hand, and the tests check the
 * started activity and the last stored log. setUp clears JobIntentService's static enqueuer map so
 * this test's JobScheduler is looked up. tearDown waits for uploads so no work is left for the
 * next test.
 */
package com.zalvovan.pushnotification.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;

import com.zalvovan.logger.StoredLogs;
import com.zalvovan.pushnotification.remote.FcmListenerServiceTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationExecuteServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = FcmListenerServiceTest.start();
        // JobIntentService keeps the JobScheduler of the run's first test; a new process would look it up anew.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private and static; reflection opens it, and get(null) reads the static
        // value.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @After
    public void tearDown() throws Exception {
        StoredLogs.awaitUploads(app);
    }

    /** The notification's PendingIntent fires, the receiver enqueues the job, and the run plays the job scheduler's part. */
    private void runJob(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        // Idling the main looper lets the receiver that the PendingIntent reached enqueue the job.
        idleMainLooper();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // A pending job shows the receiver scheduled it.
        assertNotNull(scheduler.getPendingJob(NotificationExecuteService.JOB_ID));
        // Calls onHandleWork directly with the intent the PendingIntent saved. Cancelling
        // afterward stops a leftover job from satisfying a later runJob's pending check.
        Robolectric.buildService(NotificationExecuteService.class).create().get().onHandleWork(shadowOf(pendingIntent).getSavedIntent());
        scheduler.cancel(NotificationExecuteService.JOB_ID);
    }

    private JSONObject lastLog() throws Exception {
        List<JSONObject> logs = StoredLogs.read(app);
        // Entries come back in file-name order, and the last one is taken as the newest.
        return logs.get(logs.size() - 1);
    }

    @Test
    public void openingNotificationLogsClickAndOpensItsUrl() throws Exception {
        FcmListenerServiceTest.deliver("pushId", "9", "abTest", "2", "alert", "Event",
                "content-data", "{\"execute-data\":{\"url\":\"nmbtsw://event/9\"}}");
        runJob(FcmListenerServiceTest.awaitNotification(1).contentIntent);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("nmbtsw://event/9"), started.getData());
        JSONObject click = lastLog();
        assertEquals("click", click.getString("tag"));
        assertEquals("9", click.getString("pushId"));
        assertEquals(2, click.getInt("abTest"));
        assertEquals("btsw", click.getString("gameCode"));
    }

    @Test
    public void dismissingNotificationLogsDismiss() throws Exception {
        FcmListenerServiceTest.deliver("pushId", "9", "alert", "Event");
        runJob(FcmListenerServiceTest.awaitNotification(1).deleteIntent);
        assertEquals("dismiss", lastLog().getString("tag"));
        assertEquals("9", lastLog().getString("pushId"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void openWithoutUrlStartsTheGameAndNoGameCodeMeansNoLog() throws Exception {
        // No url and no pushId: opening starts the launch activity with NEW_TASK and SINGLE_TOP,
        // and the click log reports pushId 0.
        FcmListenerServiceTest.deliver("alert", "Event", "content-data", "{\"type\":3}");
        runJob(FcmListenerServiceTest.awaitNotification(1).contentIntent);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        assertEquals("click", lastLog().getString("tag"));
        assertEquals("0", lastLog().getString("pushId"));

        int logs = StoredLogs.read(app).size();
        // A dismiss intent built directly, with nulls besides id 1 and 9; the test expects the log
        // count not to change.
        runJob(NotificationExecuteService.Companion.getPendingIntent(app, NotificationExecuteService.TYPE_DISMISS, 1, null, "9", null, null));
        assertEquals(logs, StoredLogs.read(app).size());
    }
}
