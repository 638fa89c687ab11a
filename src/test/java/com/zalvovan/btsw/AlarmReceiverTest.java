/*
 * Tests AlarmReceiver's static API under Robolectric and checks its effects through the shadow
 * AlarmManager, the shadow NotificationManager and the "btsw" shared preferences. Before each
 * test, launch sets up the launcher activity, so every static call runs inside a started app. An
 * alarm is delivered by fire, which sends its PendingIntent and idles the main looper so the
 * receiver finishes before the assertions run. Some tests change the JVM-wide default time zone,
 * and restoreZone resets it after every test.
 */
package com.zalvovan.btsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * Passed as the date whenever a test schedules by a delay in seconds; every such call also
     * passes a nonzero delay.
     */
    private static final int[] NO_DATE = {0, 0, 0, 0, 0};
    /**
     * Captured when the test object is built, before any test calls setDefault, so restoreZone can
     * put back the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private AlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // The activity is started through the package's launch intent, the same way the launcher
        // would start it.
        Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        alarms = app.getSystemService(AlarmManager.class);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void setAlarmSchedulesExactWakeupAlarmsAndStoresThem() {
        // before and after bracket the call, so the seconds-based trigger can be checked against a
        // window rather than an exact instant.
        long before = System.currentTimeMillis();
        int inSeconds = AlarmReceiver.setAlarm(1, "tick", "Title", "Body", NO_DATE, 60);
        long after = System.currentTimeMillis();
        int atDate = AlarmReceiver.setAlarm(1, "tick", "Title", "Body", new int[] {2099, 3, 4, 5, 6}, 0);

        assertNotEquals(0, inSeconds);
        assertNotEquals(inSeconds, atDate);
        ScheduledAlarm first = scheduled(inSeconds);
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertTrue(first.isAllowWhileIdle());
        // With a 60 second delay, the trigger must fall between 60000 ms after before and 60000 ms
        // after after.
        assertTrue(first.getTriggerAtMs() >= before + 60000 && first.getTriggerAtMs() <= after + 60000);
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(scheduled(atDate).getTriggerAtMs());
        // Calendar.MONTH is zero-based, so month 3 given to setAlarm reads back as 2: setAlarm
        // takes months counted from 1. Seconds are always 0.
        assertEquals("2099-2-4 5:6:0", date.get(Calendar.YEAR) + "-" + date.get(Calendar.MONTH) + "-" + date.get(Calendar.DAY_OF_MONTH)
                + " " + date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE) + ":" + date.get(Calendar.SECOND));
        // The "btsw_code_<type>" key holds that type's request codes joined by ":" in scheduling
        // order. Each alarm's fields are stored under keys prefixed by its code, such as
        // "<code>_title".
        assertEquals(inSeconds + ":" + atDate, prefs().getString("btsw_code_1", null));
        assertEquals("Title", prefs().getString(atDate + "_title", null));
    }

    @Test
    public void blankTitleOrContentSchedulesNothing() {
        // A whitespace-only title or an empty content makes setAlarm return 0 and skip scheduling.
        assertEquals(0, AlarmReceiver.setAlarm(1, "tick", " \t", "Body", NO_DATE, 60));
        assertEquals(0, AlarmReceiver.setAlarm(1, "tick", "Title", "", NO_DATE, 60));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Rejected calls also leave the preferences completely empty, so validation happens before
        // anything is written.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void cancelAlarmCancelsItAndRemovesItsRecord() {
        int kept = AlarmReceiver.setAlarm(2, "tick", "Kept", "Body", NO_DATE, 60);
        int gone = AlarmReceiver.setAlarm(2, "tick", "Gone", "Body", NO_DATE, 120);

        // Cancelling takes both the type and the code, because the code must also be removed from
        // that type's list.
        AlarmReceiver.cancelAlarm(2, gone);

        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertNotNull(scheduled(kept));
        // Once only one code is left, the list holds it alone with no ":" separator.
        assertEquals(String.valueOf(kept), prefs().getString("btsw_code_2", null));
        assertFalse(prefs().contains(gone + "_title"));
    }

    @Test
    public void getAlarmListListsFutureAlarmsAndDropsPastOnes() throws Exception {
        int future = AlarmReceiver.setAlarm(3, "tick", "Title", "Body", new int[] {2099, 12, 31, 23, 45}, 0);
        int past = AlarmReceiver.setAlarm(3, "old", "Old", "Body", new int[] {2001, 1, 1, 0, 0}, 0);

        // getAlarmList answers with JSON of the form {"list":[...]}. Reading it also prunes alarms
        // whose time has passed.
        JSONArray list = new JSONObject(alarmList(3)).getJSONArray("list");

        assertEquals(1, list.length());
        JSONObject alarm = list.getJSONObject(0);
        assertEquals(future, alarm.getInt("request_code"));
        // The month is reported as it was given (12 stays 12), not zero-based.
        assertEquals("tick|Title|Body|3|2099|12|31|23|45", alarm.getString("ticker") + "|" + alarm.getString("title") + "|"
                + alarm.getString("content") + "|" + alarm.getInt("noti_type") + "|" + alarm.getInt("year") + "|" + alarm.getInt("month")
                + "|" + alarm.getInt("day") + "|" + alarm.getInt("hour") + "|" + alarm.getInt("minute"));
        assertEquals(String.valueOf(future), prefs().getString("btsw_code_3", null));
        // The past alarm is gone from both the code list and its "<code>_time" record, and not
        // only from the JSON output.
        assertFalse(prefs().contains(past + "_time"));
        // A type with no alarms at all still yields an object with an empty list.
        assertEquals("{\"list\":[]}", alarmList(4));
    }

    @Test
    public void setNotificationStoresTheSwitchesOnlyOneTurningOn() {
        // Only the value 1 counts as on. The arguments map in order to noti, night, plan, mobile
        // and feather, so 1, 0, 2, 1, -1 turn on only noti and mobile.
        AlarmReceiver.setNotification(1, 0, 2, 1, -1);

        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("btsw_noti", false));
        assertFalse(prefs.getBoolean("btsw_night", true));
        assertFalse(prefs.getBoolean("btsw_plan", true));
        assertTrue(prefs.getBoolean("btsw_mobile", false));
        assertFalse(prefs.getBoolean("btsw_feather", true));
    }

    @Test
    public void firedAlarmPostsItsNotificationAndDropsItsRecord() throws Exception {
        AlarmReceiver.setNotification(1, 1, 1, 1, 1);
        int code = AlarmReceiver.setAlarm(1, "tick", "Title", "Body", NO_DATE, 60);

        // The notification is posted with the alarm's request code as its id, which is how the
        // lookup below finds it.
        fire(code);

        Notification notification = notifications.getNotification(code);
        assertEquals("my_btsw_channel", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("my_btsw_channel"));
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Body", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("tick", notification.tickerText.toString());
        assertEquals(R.drawable.ic_stat_push, notification.getSmallIcon().getResId());
        // After the last alarm of a type fires, its code list stays present as an empty string
        // rather than being deleted.
        assertEquals("", prefs().getString("btsw_code_1", null));
        assertFalse(prefs().contains(code + "_title"));
    }

    @Test
    public void nightOffHoldsAlarmsOutsideEightToTwentyOne() throws Exception {
        // The night switch is off and all others are on, so only the hour decides whether each
        // alarm posts.
        AlarmReceiver.setNotification(1, 0, 1, 1, 1);
        int night = AlarmReceiver.setAlarm(5, "tick", "Night", "Body", NO_DATE, 60);
        int day = AlarmReceiver.setAlarm(5, "tick", "Day", "Body", NO_DATE, 60);

        // With the clock at 22:30 the night alarm is held back. It posts nothing and its record
        // stays stored, so the alarm is held rather than dropped.
        TimeZone.setDefault(zoneWhereItIs(22));
        fire(night);
        // At 12:30 the time falls inside the allowed hours, so the day alarm posts.
        TimeZone.setDefault(zoneWhereItIs(12));
        fire(day);

        assertNull(notifications.getNotification(night));
        assertTrue(prefs().contains(night + "_title"));
        assertNotNull(notifications.getNotification(day));
    }

    @Test
    public void eachSwitchHoldsOnlyItsTypes() throws Exception {
        // Types 4, 5 and 9 are governed by the plan, mobile and feather switches (the third,
        // fourth and fifth arguments), in that order. Each pass turns one switch off, so type t
        // posts only when t differs from off.
        int[] types = {4, 5, 9};
        for (int off = 0; off < 3; off++) {
            AlarmReceiver.setNotification(1, 1, off == 0 ? 0 : 1, off == 1 ? 0 : 1, off == 2 ? 0 : 1);
            for (int t = 0; t < 3; t++) {
                int code = AlarmReceiver.setAlarm(types[t], "tick", "Title", "Body", NO_DATE, 60);
                fire(code);
                assertEquals("switch " + off + ", type " + types[t], t != off, notifications.getNotification(code) != null);
            }
        }
        // Type 10 posts even with all three sub-switches off, so it falls under none of them.
        AlarmReceiver.setNotification(1, 1, 0, 0, 0);
        int other = AlarmReceiver.setAlarm(10, "tick", "Title", "Body", NO_DATE, 60);
        fire(other);
        assertNotNull(notifications.getNotification(other));

        // With the first (main) switch at 0, even the unrestricted type 10 posts nothing.
        AlarmReceiver.setNotification(0, 1, 1, 1, 1);
        int mainOff = AlarmReceiver.setAlarm(10, "tick", "Title", "Body", NO_DATE, 60);
        fire(mainOff);
        assertNull(notifications.getNotification(mainOff));
    }

    @Test
    public void bootReRegistersFutureAlarmsUnderNewCodesAndDropsPastOnes() {
        // due is read while the alarm is still scheduled, so the re-registered trigger can be
        // compared with it later.
        int future = AlarmReceiver.setAlarm(9, "tick", "Title", "Body", NO_DATE, 3600);
        long due = scheduled(future).getTriggerAtMs();
        int past = AlarmReceiver.setAlarm(2, "old", "Old", "Body", new int[] {2001, 1, 1, 0, 0}, 0);
        // Clearing every scheduled alarm stands for the system losing them at reboot. The stored
        // records in the preferences remain.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver runs on the main looper, so it must be idled before the re-registration can
        // be seen.
        ShadowLooper.idleMainLooper();

        List<ScheduledAlarm> now = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, now.size());
        int code = shadowOf(now.get(0).operation).getRequestCode();
        // A new request code but the same trigger time, within a second: the time is rebuilt from
        // the stored record, not recomputed from the original 3600 second delay.
        assertNotEquals(future, code);
        assertTrue(Math.abs(now.get(0).getTriggerAtMs() - due) < 1000);
        assertEquals(String.valueOf(code), prefs().getString("btsw_code_9", null));
        assertEquals("Title", prefs().getString(code + "_title", null));
        assertFalse(prefs().contains(future + "_title"));
        // The past alarm is not re-registered; its type's list is left as an empty string.
        assertEquals("", prefs().getString("btsw_code_2", null));
        assertFalse(prefs().contains(past + "_title"));
    }

    @Test
    public void setBadgeCountBroadcastsCountPackageAndLauncherClass() {
        AlarmReceiver.SetBadgeCount(7);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The badge update is taken to be the most recent broadcast the app has sent.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(7, badge.getIntExtra("badge_count", 0));
        assertEquals("com.zalvovan.btsw", badge.getStringExtra("badge_count_package_name"));
        assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. Every assertion reads the file named "btsw".
        return app.getSharedPreferences("btsw", 0);
    }

    /**
     * Matches a scheduled alarm by its PendingIntent's request code and returns null if none
     * matches; fire then dereferences the result directly.
     */
    private ScheduledAlarm scheduled(int code) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == code) return alarm;
        }
        return null;
    }

    /** Delivers the broadcast that the alarm's PendingIntent carries, as AlarmManager does when it goes off. */
    private void fire(int code) throws PendingIntent.CanceledException {
        scheduled(code).operation.send();
        // Idling runs the receiver, which the broadcast only queues, so notifications and
        // preferences are updated before fire returns.
        ShadowLooper.idleMainLooper();
    }

    /** Unity reaches the private getAlarmList through JNI. */
    private static String alarmList(int type) throws Exception {
        Method method = AlarmReceiver.class.getDeclaredMethod("getAlarmList", int.class);
        // getAlarmList is private, so accessibility has to be forced before the static call on a
        // null target.
        method.setAccessible(true);
        return (String) method.invoke(null, type);
    }

    /** A zone in which the clock now reads hour:30. */
    private static TimeZone zoneWhereItIs(int hour) {
        // One day in milliseconds, the period used for the offset arithmetic below.
        long day = 24 * 3600000L;
        // The target minute of the day minus the current UTC time of day, shifted into 0 to one
        // day. Example: at 10:00 UTC with hour 22, the target 22:30 gives an offset of 12.5 h.
        long offset = ((hour * 60 + 30) * 60000L - System.currentTimeMillis() % day + day) % day;
        // Offsets of half a day or more are moved down by one day to stay within ±12 h. The 12.5 h
        // example becomes -11.5 h, and 10:00 minus 11:30 reads 22:30 on the previous day.
        return new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "AT" + hour);
    }
}
