/*
 * Checks how TextToVoiceAdapter turns an IncomingNotification into the sentence to be spoken. Each
 * case writes settings into the default shared preferences, reads them back with
 * PreferencesHelper.readPreferences, and passes the resulting PreferencesDto along with the
 * sender, group, message and nicknames. The store is shared across calls within a test, so a later
 * prefs call only overrides the keys it names and keeps the earlier ones.
 */
package com.zendavex.free.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.zendavex.free.notifications.IncomingNotification;
import com.zendavex.free.preferences.PreferencesDto;
import com.zendavex.free.preferences.PreferencesHelper;

import org.junit.Test;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextToVoiceAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * keyValues alternate key and value: a Boolean value is stored with putBoolean, and any other
     * value is cast to String. An odd count throws ArrayIndexOutOfBoundsException, and a
     * non-String value throws ClassCastException.
     */
    private PreferencesDto prefs(Object... keyValues) {
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Boolean) e.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
            else e.putString((String) keyValues[i], (String) keyValues[i + 1]);
        }
        // commit writes synchronously, so the readPreferences call that follows sees the new
        // values.
        e.commit();
        return PreferencesHelper.readPreferences(app);
    }

    /**
     * The nick and groupNick arguments go to the adapter unchanged; a null sender makes the
     * expected text empty.
     */
    private String text(PreferencesDto prefs, String sender, String group, String message, String nick, String groupNick) {
        IncomingNotification n = new IncomingNotification();
        n.setSender(sender);
        n.setGroup(group);
        n.setMessage(message);
        return new TextToVoiceAdapter().getTextForNotification(app, n, nick, groupNick, prefs);
    }

    private String text(PreferencesDto prefs, String message) {
        return text(prefs, "Ann", null, message, null, null);
    }

    @Test
    public void introductionGroupNameAndNicknamesShapeTheText() {
        PreferencesDto p = prefs();
        assertEquals("Ann. hi", text(p, "Ann", "Team", "hi", null, null));
        // Without a sender, nothing is spoken, even with a group and a message.
        assertEquals("", text(p, null, "Team", "hi", null, null));
        p = prefs("speak_sender_intro", "CONTACT_SAYS", "speak_group_name", true);
        // With the intro and group name switched on, the nickname "Annie" replaces the sender and
        // "Crew" replaces the group name "Team".
        assertEquals("Annie says: hi. In group Crew.", text(p, "Ann", "Team", "hi", "Annie", "Crew"));
        assertEquals("Ann says: hi", text(p, "Ann", null, "hi", null, null));
        p = prefs("speak_sender_intro", "MESSAGE_FROM_CONTACT");
        // An empty nickname falls back to the sender's name, so the text still says "Ann".
        assertEquals("Message from Ann: hi. In group Team.", text(p, "Ann", "Team", "hi", "", null));
    }

    @Test
    public void abbreviationsAreReplacedOnlyAsWholeWords() {
        PreferencesDto p = prefs();
        // Matching ignores case: "PLZ." becomes "please." and keeps its trailing punctuation.
        assertEquals("Ann. as soon as possible, please.", text(p, "asap, PLZ."));
        assertEquals("Ann. by the way?ok:for your information", text(p, "BTW?ok:FYI"));
        // The letters run on in "ASAPX" and "xASAP", so neither is a whole word and both are left
        // as typed.
        assertEquals("Ann. ASAPX xASAP", text(p, "ASAPX xASAP"));
        assertEquals("Ann. oh I see, thanks", text(p, "OIC, thanks"));
        // The Spanish table applies once language is SPANISH; the expected text keeps two spaces
        // after "porque".
        assertEquals("Ann. porque  no", text(prefs("language", "SPANISH"), "pq no"));
        assertEquals("Ann. asap", text(prefs("language", "ENGLISH", "translate_abbreviations", false), "asap"));
    }

    @Test
    public void durationsAreSpokenWhenTheirSettingIsOn() throws Exception {
        final PreferencesDto p = prefs();
        assertEquals("Ann. Voice 1 minutes 5 seconds", text(p, "Voice (1:05)"));
        // The second conversion runs on its own thread and is awaited for at most five seconds.
        FutureTask<String> two = new FutureTask<>(() -> text(p, "( 0: 42 ) and (2:03)"));
        Thread worker = new Thread(two);
        worker.setDaemon(true); // bounded: a conversion that never ends fails the test
        worker.start();
        assertEquals("Ann. 42 seconds and 2 minutes 3 seconds", two.get(5, TimeUnit.SECONDS));
        // "60:00" has no parentheses and "(9:75)" has more than 59 seconds, so both stay
        // unconverted.
        assertEquals("Ann. 60:00 (9:75)", text(p, "60:00 (9:75)"));
        // Durations are converted even with abbreviation translation off, which leaves "asap"
        // unchanged.
        assertEquals("Ann. asap 42 seconds", text(prefs("translate_abbreviations", false), "asap (0:42)"));
        assertEquals("Ann. (0:42)", text(prefs("speak_attached_contents_length", false), "(0:42)"));
    }
}
