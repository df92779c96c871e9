/*
 * Tests the quiet-time alarm chain. storeWindow writes a window into the default shared
 * preferences, and fire delivers an AlarmReceiver broadcast with a start or end action. The test
 * then checks three results: the contacts tab's quiet-period label, the intent that starts
 * SpeakerServiceForQuietTimeChange with its message, and the single alarm scheduled next. The
 * window is rewritten before each fire because the receiver and the tab read it when the alarm
 * goes off. runSpeakerService plays the text-to-speech engine to check that the service speaks
 * exactly the announced text.
 */
package com.zendavex.free.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.zendavex.free.MainActivity;
import com.zendavex.free.R;
import com.zendavex.free.quiettime.StartMinute;
import com.zendavex.free.model.QuietTimeAlarm;
import com.zendavex.free.tts.SpeakerServiceForQuietTimeChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartMinute startMinute = new StartMinute();
    /**
     * getNextScheduledAlarm removes the alarm it returns, so assertNextAlarm can expect an empty
     * queue afterwards.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void startAndEndAlarmsRefreshTheContactsTabAnnounceAndSetTheNextAlarm() throws Exception {
        // With a window that does not cover the present, the label starts hidden.
        storeWindow(startMinute.time(60), startMinute.time(120));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView quietPeriod = activity.findViewById(R.id.textQuietPeriod);
        assertEquals(View.GONE, quietPeriod.getVisibility());

        // the quiet time starts now
        storeWindow(startMinute.time(0), startMinute.time(60));
        fire(QuietTimeAlarm.START_QUIET_TIME_ACTION);
        assertEquals(View.VISIBLE, quietPeriod.getVisibility());
        assertEquals("Quiet time from " + startMinute.time(0) + " to " + startMinute.time(60), quietPeriod.getText().toString());
        Intent speak = shadowOf(app).getNextStartedService();
        assertEquals(SpeakerServiceForQuietTimeChange.class.getName(), speak.getComponent().getClassName());
        String announcement = speak.getStringExtra(SpeakerServiceForQuietTimeChange.KEY_MESSAGE_EXTRA);
        // The end time in the announcement uses the 12-hour "hh:mm" form in the US locale. The
        // current time at the front is matched only as two two-digit groups.
        String until = new SimpleDateFormat("hh:mm", Locale.US).format(startMinute.at(60, 0));
        assertTrue(announcement, announcement.matches("It is \\d\\d:\\d\\d\\. Quiet time starts now, until " + until + "\\."));
        assertNextAlarm(QuietTimeAlarm.END_QUIET_TIME_ACTION, startMinute.at(60, 0));
        // The spoken text must equal the extra the receiver sent.
        assertEquals(announcement, runSpeakerService(speak));

        // the quiet time ends now
        storeWindow(startMinute.time(-120), startMinute.time(0));
        fire(QuietTimeAlarm.END_QUIET_TIME_ACTION);
        assertEquals(View.GONE, quietPeriod.getVisibility());
        announcement = shadowOf(app).getNextStartedService().getStringExtra(SpeakerServiceForQuietTimeChange.KEY_MESSAGE_EXTRA);
        assertTrue(announcement, announcement.matches("It is \\d\\d:\\d\\d\\. Quiet time is over\\."));
        // Ending the quiet time schedules the next START alarm, and only that alarm.
        assertNextAlarm(QuietTimeAlarm.START_QUIET_TIME_ACTION, startMinute.at(-120, 1));

        // without announcing nothing is said, and the next alarm is still set
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("announce_quiet_time", false).commit();
        fire(QuietTimeAlarm.END_QUIET_TIME_ACTION);
        // getNextStartedService also removes what it returns, so null here means this fire started
        // nothing new.
        assertNull(shadowOf(app).getNextStartedService());
        assertNextAlarm(QuietTimeAlarm.START_QUIET_TIME_ACTION, startMinute.at(-120, 1));
    }

    private void storeWindow(String start, String end) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("quiet_time1_active", true)
                .putString("start_quiet_time1", start).putString("end_quiet_time1", end).commit();
    }

    /** Delivers the alarm's broadcast as the system does when it goes off. */
    private void fire(String action) {
        // Setting the class makes the broadcast explicit, so it reaches AlarmReceiver. Idling then
        // runs what the receiver posts, such as the tab's label update.
        app.sendBroadcast(new Intent(action).setClass(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the one pending alarm, checks its trigger time and action, and fails if any other
     * alarm is still queued.
     */
    private void assertNextAlarm(String action, long at) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        // The saved intent's action shows whether the alarm will start or end the quiet time.
        assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** Runs the started service; the test plays the engine: it reports the engine ready and lets its callbacks run. */
    private String runSpeakerService(Intent intent) throws Exception {
        IntentServiceController<SpeakerServiceForQuietTimeChange> service =
                Robolectric.buildIntentService(SpeakerServiceForQuietTimeChange.class, intent).create();
        // The instance from before the service ran, or null, is kept so the loop below can tell
        // when the service has built a new engine.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // onHandleIntent runs on the service's worker thread, while the main looper delivers the engine's callbacks
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        // onHandleIntent blocks until the engine is ready and has spoken. Running it on a separate
        // thread leaves this thread free to answer init and to idle the main looper, which
        // delivers the engine's callbacks.
        worker.start();
        // One 20-second deadline covers both waits, so a stuck service fails the test instead of
        // hanging it.
        long deadline = System.currentTimeMillis() + 20000;
        while (ShadowTextToSpeech.getLastTextToSpeechInstance() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reporting SUCCESS stands in for the engine finishing its start-up, which is what
        // releases the worker.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        while (worker.isAlive() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A worker still alive here means the deadline ran out before the service finished.
        assertFalse(worker.isAlive());
        service.destroy();
        return shadowOf(tts).getLastSpokenText();
    }
}
