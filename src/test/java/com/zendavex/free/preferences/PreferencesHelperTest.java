/*
 * Checks that PreferencesHelper reads the default shared preferences into a PreferencesDto. It
 * covers the defaults from an empty store and whether they stay the same once the settings tab has
 * stored its own values. It also covers the parsing of stored numbers and word lists, including a
 * sensibility value that is not a number.
 */
package com.zendavex.free.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zendavex.free.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class PreferencesHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default store that PreferencesHelper and the settings tab use.
     */
    private final SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void defaultsAreTheSameBeforeAndAfterTheSettingsTabStoresItsOwn() throws Exception {
        PreferencesDto defaults = PreferencesHelper.readPreferences(app);
        // Defaults with nothing stored: quiet time on from 23:00 to 08:00, announced, volume 70,
        // speed 1.0, shake sensibility 8, and ALL speaking.
        assertEquals("true 23:00 08:00 true 70 1.0 8 ALL", defaults.isQuietTimeActive() + " " + defaults.getStartQuietTime()
                + " " + defaults.getEndQuietTime() + " " + defaults.isAnnounceQuietTime() + " " + defaults.getVolume()
                + " " + defaults.getSpeedRate() + " " + defaults.getShakePhoneSensibilityToStopMessage() + " " + defaults.getPeopleSpeaking());
        // Building the activity creates the settings tab; the contains check proves values were
        // actually stored, so the comparison that follows is not vacuous.
        Robolectric.buildActivity(MainActivity.class).setup(); // creates the settings tab beside the first
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored.contains("quiet_time1_active"));
        // Every value is compared through describe, so any default that differs between the code
        // and the stored settings shows up.
        assertEquals(describe(defaults), describe(PreferencesHelper.readPreferences(app)));
    }

    @Test
    public void storedValuesAreParsed() {
        stored.edit().putInt("speech_rate", 30).putString("shake_phone_sensibility_to_stop_message", "12")
                .putString("exclude_words_list", " spam  eggs ").commit();
        PreferencesHelper.writePeopleSpeaking(app, PreferencesDto.PEOPLE_SPEAKING_SELECTION);
        PreferencesDto prefs = PreferencesHelper.readPreferences(app);
        // A speech_rate of 30 is read as 1.3 and -25 as 0.75, which is 1 plus the rate divided by
        // 100.
        assertEquals(1.3f, prefs.getSpeedRate(), 0.0001f);
        assertEquals(12, prefs.getShakePhoneSensibilityToStopMessage());
        // Leading, trailing and doubled spaces produce no empty words.
        assertEquals(Arrays.asList("spam", "eggs"), prefs.getExcludeWordList());
        assertEquals(PreferencesDto.PEOPLE_SPEAKING_SELECTION, prefs.getPeopleSpeaking());

        stored.edit().putInt("speech_rate", -25).commit();
        assertEquals(0.75f, PreferencesHelper.readPreferences(app).getSpeedRate(), 0.0001f);
        // A null list text gives an empty list.
        assertEquals(Collections.emptyList(), PreferencesHelper.buildListOfWords(null));

        stored.edit().putString("shake_phone_sensibility_to_stop_message", "strong").commit();
        // A sensibility that is not a number makes readPreferences throw NumberFormatException
        // instead of falling back to a default.
        try {
            PreferencesHelper.readPreferences(app);
            fail("a sensibility that is not a number is not read");
        } catch (NumberFormatException expected) {
        }
    }

    /** Every value the settings hold, by getter name. */
    private static String describe(PreferencesDto prefs) throws Exception {
        // A TreeMap orders the values by method name, so the strings compare equal whatever order
        // reflection returns; each zero-argument method declared on PreferencesDto is called.
        Map<String, Object> values = new TreeMap<>();
        for (Method getter : PreferencesDto.class.getDeclaredMethods()) {
            if (getter.getParameterCount() == 0) values.put(getter.getName(), getter.invoke(prefs));
        }
        return values.toString();
    }
}
