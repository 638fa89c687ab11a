/*
 * Tests how FcmListenerService handles incoming messages and new tokens under Robolectric. deliver
 * starts the service with message data as intent extras. A local HTTP server returns the push icon
 * PNG for .png paths without "missing" and 404 otherwise. awaitNotification polls the shadow
 * NotificationManager, because notifications appear only after the image downloads. inForeground
 * sets the process importance that the foreground tests depend on, and switches writes the two
 * foreground preferences. start, deliver and awaitNotification are shared with
 * NotificationExecuteServiceTest. tearDown waits for uploads and drops the game code override so
 * the next test starts clean.
 */
package com.zalvovan.pushnotification.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import androidx.startup.InitializationProvider;

import com.sun.net.httpserver.HttpServer;
import com.zalvovan.btsw.R;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.logger.StoredLogs;
import com.zalvovan.pushnotification.impl.PushNotificationDataManager;
import com.zalvovan.pushnotification.impl.PushNotificationHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmListenerServiceTest {
    /**
     * Id the tests expect for the group summary posted alongside a notice.
     */
    private static final int GROUP_ID = 200000000;
    private Application app;
    private ShadowNotificationManager notifications;
    private HttpServer images;

    @Before
    public void setUp() throws Exception {
        app = start();
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        byte[] png;
        // The app's push icon bytes serve as the image for every path that is found.
        try (InputStream in = app.getResources().openRawResource(R.drawable.push_icon)) {
            png = in.readAllBytes();
        }
        images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith(".png") && !exchange.getRequestURI().getPath().contains("missing");
            // The length is the PNG size when found; -1 sends no body with the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
    }

    @After
    public void tearDown() throws Exception {
        images.stop(0);
        StoredLogs.awaitUploads(app);
        ConfigurationImpl.getInstance().setGameCode(null);
    }

    /** Android's part at process start: the manifest's providers; the game code comes from nmconfiguration.xml. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the androidx startup provider as Android does at process start, so its
        // initializers run before the test.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // Drops any override so the game code comes from the app's file.
        ConfigurationImpl.getInstance().setGameCode(null);
        // Foreground is the default; tests switch to background with inForeground(false).
        inForeground(true);
        return app;
    }

    /** The host's part: Google Play services starts the app's FCM service with the message data as extras. */
    public static void deliver(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments pair up as key then value; an odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(FcmListenerService.class, intent).create().startCommand(0, 1);
    }

    static void inForeground(boolean foreground) {
        Context app = RuntimeEnvironment.getApplication();
        // A single entry for this package and pid, at foreground or cached importance, replaces
        // the shadow ActivityManager's list of running processes.
        android.app.ActivityManager.RunningAppProcessInfo info =
                new android.app.ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        info.importance = foreground ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setProcesses(List.of(info));
    }

    /** Waits for the notification with the id (posted after the image downloads). */
    public static Notification awaitNotification(int id) throws InterruptedException {
        ShadowNotificationManager manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // Up to 500 tries 10 ms apart, about five seconds.
        for (int i = 0; i < 500 && manager.getNotification(id) == null; i++) Thread.sleep(10);
        assertNotNull("notification " + id, manager.getNotification(id));
        return manager.getNotification(id);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + images.getAddress().getPort() + path;
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Notification notification : notifications.getAllNotifications()) {
            // Group summaries are skipped, so the list holds one text per shown push.
            if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0) texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    private void switches(boolean notice, boolean game) {
        app.getSharedPreferences(PushNotificationDataManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(PushNotificationDataManager.KEY_FOREGROUND_NOTICE, notice)
                .putBoolean(PushNotificationDataManager.KEY_FOREGROUND_GAME, game).commit();
    }

    @Test
    public void noticePushPostsNotificationWithDownloadedImages() throws Exception {
        inForeground(false);
        // Title and alert arrive URL-encoded: Hello%20World shows as Hello World and Big+sale%21
        // as Big sale!. Type 1 content-data with a url gives a big picture, and large-icon gives a
        // large icon.
        deliver("pushId", "7", "title", "Hello%20World", "alert", "Big+sale%21", "large-icon", url("/icon.png"),
                "content-data", "{\"type\":1,\"url\":\"" + url("/image.png") + "\"}");
        Notification notification = awaitNotification(1);
        assertEquals("Hello World", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Big sale!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(notification.getLargeIcon());
        assertEquals(PushNotificationHelper.DEFAULT_CHANNEL_ID, notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Notification summary = awaitNotification(GROUP_ID);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(notification.getGroup(), summary.getGroup());
        // In the background only receive is logged; the foreground delivery in the next test adds
        // a foreground entry.
        assertEquals(List.of("receive"), StoredLogs.tags(app));
    }

    @Test
    public void inGamePushIsShownAsNotice() throws Exception {
        // No title and no pushId, so the title falls back to BTSW and pushId is logged as 0.
        deliver("alert", "Come back");
        Notification notification = awaitNotification(1);
        assertEquals("BTSW", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(List.of("Come back"), texts());
        JSONObject log = StoredLogs.read(app).get(0);
        assertEquals("0", log.getString("pushId"));
        assertEquals(List.of("receive", "foreground"), StoredLogs.tags(app));
    }

    @Test
    public void newTokenIsStoredAsRegistrationId() {
        // A NEW_TOKEN event; the token is saved as the registration id in the push preferences.
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1");
        Robolectric.buildService(FcmListenerService.class, intent).create().startCommand(0, 1);
        assertEquals("token-1", app.getSharedPreferences(PushNotificationDataManager.PREF_NAME, Context.MODE_PRIVATE)
                .getString(PushNotificationDataManager.KEY_REGISTRATION_ID, null));
    }

    @Test
    public void foregroundSwitchesDropTheirKindOfPushOnlyInTheForeground() throws Exception {
        // In the foreground, a push with pushId is dropped while its switch is off, and so is one
        // without pushId while the other switch is off. The first pair shows only game on and the
        // second only notice on. In the background both kinds show even with both switches off.
        switches(false, true);
        deliver("pushId", "1", "alert", "notice off");
        deliver("alert", "game on");
        switches(true, false);
        deliver("alert", "game off");
        deliver("pushId", "2", "alert", "notice on");
        inForeground(false);
        switches(false, false);
        deliver("alert", "background game");
        deliver("pushId", "3", "alert", "background notice");
        assertEquals(List.of("game on", "notice on", "background game", "background notice"), texts());
    }

    @Test
    public void failedDownloadsAndMissingFieldsStillPostTheNotice() throws Exception {
        // The malformed escape in 50%+off leaves the text as sent. The 404 downloads leave no
        // style template and no large icon, yet the notice still posts.
        deliver("pushId", "1", "alert", "50%+off", "large-icon", url("/missing.png"),
                "content-data", "{\"type\":1,\"url\":\"" + url("/missing.png") + "\"}");
        Notification plain = awaitNotification(1);
        assertEquals("BTSW", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("50%+off", plain.extras.getString(Notification.EXTRA_TEXT));
        assertNull(plain.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNull(plain.getLargeIcon());

        // Type 10 without a url gives BigTextStyle, with the title and alert as big title and big
        // text.
        deliver("pushId", "2", "title", "Sale", "alert", "Today", "content-data", "{\"type\":10}");
        Notification bigText = awaitNotification(2);
        assertEquals(Notification.BigTextStyle.class.getName(), bigText.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Sale", bigText.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Today", bigText.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void logsFollowNotificationSettingsAndTheConfiguredGameCode() throws Exception {
        // The override game code is written into the log instead of the file's value.
        ConfigurationImpl.getInstance().setGameCode("other");
        // Without an alert nothing is posted, yet receive and foreground are still logged. With
        // notifications disabled, and then with the channel at IMPORTANCE_NONE, a disable entry
        // follows receive.
        deliver("pushId", "5", "title", "no alert");
        assertEquals(0, notifications.size());
        notifications.setNotificationsEnabled(false);
        deliver("pushId", "5");
        notifications.setNotificationsEnabled(true);
        // the user turns the app's channel off
        app.getSystemService(NotificationManager.class).getNotificationChannel(PushNotificationHelper.DEFAULT_CHANNEL_ID)
                .setImportance(NotificationManager.IMPORTANCE_NONE);
        deliver("pushId", "5");
        assertEquals(List.of("receive", "foreground", "receive", "disable", "foreground", "receive", "disable", "foreground"),
                StoredLogs.tags(app));
        assertEquals("other", StoredLogs.read(app).get(0).getString("gameCode"));
    }
}
