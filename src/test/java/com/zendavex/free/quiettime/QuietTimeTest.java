/*
 * Checks quiet time under Robolectric in four ways: the window test of QuietTime and
 * QuietScheduleHelper, the spoken start announcement, the single alarm AlarmBusiness schedules for
 * the nearest start or end, and the notification service keeping quiet inside the window. Windows
 * that must sit around the real clock are built from StartMinute, so the HH:mm strings and the
 * expected alarm times come from one fixed minute. All tests share the Robolectric application,
 * its AlarmManager and its default shared preferences.
 */
package com.zendavex.free.quiettime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import com.zendavex.free.model.AlarmBusiness;
import com.zendavex.free.model.QuietTimeAlarm;
import com.zendavex.free.notifications.NotificationByNotificationService;
import com.zendavex.free.preferences.PreferencesDto;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuietTimeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so every test measures its windows from the minute
     * that test started.
     */
    private final StartMinute startMinute = new StartMinute();

    @Test
    public void windowsCountFromFiveSecondsBeforeTheStartUntilFiveSecondsBeforeTheEnd() {
        // The window runs from five seconds before the start until five seconds before the end:
        // 21:59:55 is already inside and 7:29:55 already outside. A start later than the end wraps
        // past midnight, so 23:30 and 3:00 both count.
        QuietTime night = new QuietTime(true, "22:00", "7:30");
        assertTrue(night.inQuietTime(at(23, 30, 0)));
        assertTrue(night.inQuietTime(at(3, 0, 0)));
        assertTrue(night.inQuietTime(at(21, 59, 55)));
        assertFalse(night.inQuietTime(at(21, 59, 54)));
        assertTrue(night.inQuietTime(at(7, 29, 54)));
        assertFalse(night.inQuietTime(at(7, 29, 55)));
        assertFalse(night.inQuietTime(at(12, 0, 0)));
        // across midnight the two periods meet: the margin wraps past 23:59:59
        QuietTime midnight = new QuietTime(true, "22:00", "02:00");
        for (int second : new int[] {50, 54, 55, 59}) {
            assertTrue("23:59:" + second, midnight.inQuietTime(at(23, 59, second)));
        }
        // Two seconds after midnight checks the part of the window that falls on the next day.
        assertTrue(midnight.inQuietTime(at(0, 0, 2)));

        QuietTime day = new QuietTime(true, "09:00", "17:00");
        assertTrue(day.inQuietTime(at(12, 0, 0)));
        assertFalse(day.inQuietTime(at(8, 0, 0)));

        // The inactive flag wins even over a window covering almost the whole day.
        assertFalse(new QuietTime(false, "00:00", "23:59").inQuietTime(at(12, 0, 0)));
        // Equal start and end give an empty window, not a whole day.
        assertFalse(new QuietTime(true, "10:00", "10:00").inQuietTime(at(10, 0, 0)));
        // a time that cannot be read means no quiet time
        assertFalse(new QuietScheduleHelper().inQuietSchedule(prefs(true, "0000", "23:59")));
    }

    @Test
    public void spokenTimesAreTwelveHourTimes() {
        // The end 19:30 is spoken as 07:30. The current hour is matched as any of 00 to 12 because
        // the test does not fix the clock. With the last argument true, the text is the start
        // announcement.
        String start = new QuietScheduleHelper().calculateQuietTimeSpokenText(prefs(true, "23:00", "19:30"), app, true);
        assertTrue(start, start.matches("It is (0\\d|1[0-2]):\\d\\d\\. Quiet time starts now, until 07:30\\."));
    }

    @Test
    public void theNextAlarmIsTheNearestStartOrEndAndNoneWithoutQuietTime() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmBusiness business = new AlarmBusiness();

        // Start 30 and end 90 minutes ahead: the start is nearer, so there is one start alarm at
        // the start minute plus 30, exact to the millisecond.
        business.RescheduleAlarms(app, prefs(true, startMinute.time(30), startMinute.time(90)));
        assertOnlyAlarm(alarms, QuietTimeAlarm.START_QUIET_TIME_ACTION, startMinute.at(30, 0));
        // Swapped, the end is nearer. Only one alarm remains, so rescheduling replaces the earlier
        // one.
        business.RescheduleAlarms(app, prefs(true, startMinute.time(90), startMinute.time(30)));
        assertOnlyAlarm(alarms, QuietTimeAlarm.END_QUIET_TIME_ACTION, startMinute.at(30, 0));
        // both already past today: the earlier of tomorrow's
        business.RescheduleAlarms(app, prefs(true, startMinute.time(-30), startMinute.time(-90)));
        // Start 30 and end 90 minutes ago: tomorrow the end comes first, at the start minute less
        // 90 minutes plus one day.
        assertOnlyAlarm(alarms, QuietTimeAlarm.END_QUIET_TIME_ACTION, startMinute.at(-90, 1));

        // An inactive window leaves no alarm at all, so the alarm set just above is removed as
        // well.
        business.RescheduleAlarms(app, prefs(false, startMinute.time(30), startMinute.time(90)));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void messagesAreNotSpokenInsideTheWindow() throws Exception {
        // The window runs from an hour before to an hour after the start minute, so the first
        // message arrives inside it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("quiet_time1_active", true)
                .putString("start_quiet_time1", startMinute.time(-60)).putString("end_quiet_time1", startMinute.time(60)).commit();
        NotificationByNotificationService service = Robolectric.buildService(NotificationByNotificationService.class).create().get();
        service.onNotificationPosted(message("Hello inside", 1000));
        // No speech engine was even created for the message inside the window.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("quiet_time1_active", false).commit();
        service.onNotificationPosted(message("Hello outside", 2000));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine is told by hand that it initialised with SUCCESS.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Speaking runs on another thread. The loop idles the main looper until text is spoken and
        // no TextSpeaker.run frame remains, giving up after 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while ((shadowOf(tts).getLastSpokenText() == null || speaking()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse(speaking());
        // Only containment is checked, as the spoken text may hold more than the message body.
        assertTrue(shadowOf(tts).getLastSpokenText(), shadowOf(tts).getLastSpokenText().contains("Hello outside"));
    }

    /**
     * True while any live thread has a TextSpeaker.run frame on its stack.
     */
    private static boolean speaking() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(thread.getStackTrace()).contains("TextSpeaker.run")) return true;
        }
        return false;
    }

    /**
     * The service receives the package, the chat channel, and the content title and text. The same
     * when value serves as both the notification time and the post time.
     */
    private StatusBarNotification message(String text, long when) {
        Notification notification = new Notification.Builder(app, "chat").setContentTitle("Alice")
                .setContentText(text).setWhen(when).build();
        return new StatusBarNotification("com.google.android.talk", "com.google.android.talk", 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, when);
    }

    private static PreferencesDto prefs(boolean active, String start, String end) {
        PreferencesDto prefs = new PreferencesDto();
        prefs.setQuietTimeActive(active);
        prefs.setStartQuietTime(start);
        prefs.setEndQuietTime(end);
        return prefs;
    }

    /**
     * A fixed day with zero milliseconds, so only the time of day varies.
     */
    private static DateTime at(int hour, int minute, int second) {
        return new DateTime(2024, 5, 17, hour, minute, second, 0);
    }

    /**
     * Fails unless exactly one alarm is set, at exactly the given time, carrying the given action
     * in its saved intent.
     */
    private static void assertOnlyAlarm(ShadowAlarmManager alarms, String action, long at) {
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
    }
}
