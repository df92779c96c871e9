/*
 * Drives the settings tab of MainActivity through its ListView. openSettingsTab selects the second
 * tab; the helpers then find a preference by key, click it, open its dialog, choose a list item or
 * type a time with key events, and press OK. They idle the main looper after each step so that
 * summaries, stored values and other views update. Results are checked in the summaries and again
 * through PreferencesHelper.readPreferences, and the second test also checks the contacts tab text
 * and the AlarmManager schedule.
 */
package com.zendavex.free.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zendavex.free.MainActivity;
import com.zendavex.free.R;
import com.zendavex.free.quiettime.StartMinute;
import com.zendavex.free.alarms.AlarmReceiver;
import com.zendavex.free.model.QuietTimeAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Supplies the quiet-time strings and the expected alarm time used by the second test.
     */
    private final StartMinute startMinute = new StartMinute();

    @Test
    public void settingsTabShowsStoredValuesStoresChangesAndOpensSystemScreens() {
        // Values are stored before the activity opens, so the summaries must show them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("start_quiet_time1", "21:30")
                .putString("time_format", "12HAM").putString("exclude_words_list", "foo  bar")
                .putString("unkown_sender_messages", "SPEAK_NUMBER").putInt("volume", 40)
                .putString("shake_phone_sensibility_to_stop_message", "16").putString("language", "ITALIAN")
                .putString("speak_sender_intro", "CONTACT_SAYS").putString("speak_empty_messages", "SPEAK_SENDER").commit();
        MainActivity activity = openSettingsTab();
        ListView list = activity.findViewById(android.R.id.list);

        assertEquals("21:30", find(list, "start_quiet_time1").getSummary());
        // end_quiet_time1 was not stored, so its summary shows the default 08:00.
        assertEquals("08:00", find(list, "end_quiet_time1").getSummary());
        assertEquals("Time, 12 hours", find(list, "time_format").getSummary());
        // The double space in "foo  bar" is collapsed, and the summary ends with a space.
        assertEquals("foo bar ", find(list, "exclude_words_list").getSummary());
        assertEquals("Say the phone number", find(list, "unkown_sender_messages").getSummary());
        assertEquals("Strong shake", find(list, "shake_phone_sensibility_to_stop_message").getSummary());
        assertEquals("40", find(list, "volume").getSummary());
        assertEquals("Italian", find(list, "language").getSummary());
        assertEquals("Say \"name says\"", find(list, "speak_sender_intro").getSummary());
        assertEquals("Say only the sender", find(list, "speak_empty_messages").getSummary());

        // each switch is stored where PreferencesHelper reads it
        Map<String, Predicate<PreferencesDto>> switches = new LinkedHashMap<>();
        // Maps each switch key to the PreferencesDto getter it must flip. The LinkedHashMap keeps
        // this order, so announce_quiet_time is clicked while quiet_time1_active is still on and
        // the item is still in the list.
        switches.put("keep_privacy", PreferencesDto::isMuteIfUsingPhone);
        switches.put("keep_privacy_silence", PreferencesDto::isMuteIfPhoneInSilence);
        switches.put("announce_quiet_time", PreferencesDto::isAnnounceQuietTime);
        switches.put("use_nickame", PreferencesDto::isUseNickname);
        switches.put("speak_group_name", PreferencesDto::isSpeakGroupName);
        switches.put("speak_attached_contents_length", PreferencesDto::isSpeakContentsLength);
        switches.put("translate_abbreviations", PreferencesDto::isTranslateAbbreviations);
        switches.put("warn_leaving_incognito", PreferencesDto::isWarnLeavingIncognito);
        switches.put("quiet_time1_active", PreferencesDto::isQuietTimeActive);
        switches.put("change_volume_speaking", PreferencesDto::isUpdateVolume);
        for (Map.Entry<String, Predicate<PreferencesDto>> s : switches.entrySet()) {
            // Reads the value, clicks the switch, and expects the stored value to be the opposite.
            boolean before = s.getValue().test(PreferencesHelper.readPreferences(app));
            click(list, s.getKey());
            assertEquals(s.getKey(), !before, s.getValue().test(PreferencesHelper.readPreferences(app)));
        }
        // quiet time and volume change are now off: their dependent items are hidden
        assertFalse(shown(list, "start_quiet_time1") || shown(list, "end_quiet_time1")
                || shown(list, "announce_quiet_time") || shown(list, "volume"));
        // Turning both parent switches back on shows the dependent items again.
        click(list, "quiet_time1_active");
        click(list, "change_volume_speaking");
        assertTrue(shown(list, "start_quiet_time1") && shown(list, "end_quiet_time1")
                && shown(list, "announce_quiet_time") && shown(list, "volume"));

        // Types 0, 6, 0, 5 and confirms; the summary and the stored end time both become 06:05.
        setTime(list, "end_quiet_time1", "06:05");
        assertEquals("06:05", find(list, "end_quiet_time1").getSummary());
        assertEquals("06:05", PreferencesHelper.readPreferences(app).getEndQuietTime());

        // The dialog's EditText gets "spam  eggs" before OK; it is stored as the word list [spam,
        // eggs] with the summary "spam eggs ".
        AlertDialog dialog = openDialog(list, "exclude_words_list");
        ((EditTextPreference) find(list, "exclude_words_list")).getEditText().setText("spam  eggs");
        ok(dialog);
        assertEquals("spam eggs ", find(list, "exclude_words_list").getSummary());
        assertEquals(Arrays.asList("spam", "eggs"), PreferencesHelper.readPreferences(app).getExcludeWordList());

        // The first item of the unknown-sender list is DO_NOT_SPEAK.
        chooseInList(list, "unkown_sender_messages", 0);
        assertEquals("Do not read their messages", find(list, "unkown_sender_messages").getSummary());
        assertEquals("DO_NOT_SPEAK", PreferencesHelper.readPreferences(app).getUnknownSenderTreatment());

        // manage_voices opens the system TTS settings screen.
        click(list, "manage_voices");
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // The first choice of allow_notifications_using_listener opens the notification listener
        // settings.
        chooseInList(list, "allow_notifications_using_listener", 0);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void changingQuietTimeUpdatesTheContactsTabAndSetsTheNextAlarm() {
        MainActivity activity = openSettingsTab();
        ListView list = activity.findViewById(android.R.id.list);
        // Quiet time runs from one hour before now to one hour after, so now falls inside it.
        String start = startMinute.time(-60), end = startMinute.time(60);
        setTime(list, "start_quiet_time1", start);
        setTime(list, "end_quiet_time1", end);

        TextView quietPeriod = activity.findViewById(R.id.textQuietPeriod);
        assertEquals(View.VISIBLE, quietPeriod.getVisibility());
        assertEquals("Quiet time from " + start + " to " + end, quietPeriod.getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Because now is inside the window, the next alarm is set for the end of quiet time, aimed
        // at AlarmReceiver with END_QUIET_TIME_ACTION.
        assertEquals(startMinute.at(60, 0), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(QuietTimeAlarm.END_QUIET_TIME_ACTION, fired.getAction());
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Switching quiet time off hides the contacts tab text and leaves no alarm scheduled.
        click(list, "quiet_time1_active");
        assertEquals(View.GONE, quietPeriod.getVisibility());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    private MainActivity openSettingsTab() {
        // setup runs the activity through create, start and resume; idling lets pending fragment
        // work finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 1 is the settings tab; a second idle lets it populate the list.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A linear search over the adapter items that returns -1 when the key is absent, for example
     * when a dependent item is hidden. shown relies on that -1, while find and click would fail on
     * it.
     */
    private static int position(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) return i;
        }
        return -1;
    }

    private static boolean shown(ListView list, String key) {
        return position(list, key) >= 0;
    }

    private static Preference find(ListView list, String key) {
        return (Preference) list.getAdapter().getItem(position(list, key));
    }

    private static void click(ListView list, String key) {
        int position = position(list, key);
        // The view argument may be null; the click reaches the preference through the list's item
        // click handling.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseInList(ListView list, String key, int index) {
        click(list, key);
        // The latest alert dialog is the list dialog the click just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the time on the keyboard into the time dialog, whose hour field has the focus, and presses OK. */
    private static void setTime(ListView list, String key, String time) {
        // Only the digits are typed: "06:05" becomes 0, 6, 0, 5. KEYCODE_0 to KEYCODE_9 are
        // consecutive, so KEYCODE_0 plus the digit gives each key.
        AlertDialog dialog = openDialog(list, key);
        View view = dialog.getWindow().getDecorView();
        for (char digit : time.replace(":", "").toCharArray()) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + digit - '0'));
        }
        ok(dialog);
    }

    private static AlertDialog openDialog(ListView list, String key) {
        click(list, key);
        // The click shows the dialog, which the DialogPreference then exposes.
        return (AlertDialog) ((DialogPreference) find(list, key)).getDialog();
    }

    private static void ok(AlertDialog dialog) {
        // After the positive button, idling lets the preference save its value and refresh its
        // summary.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
