/*
 * Runs NotificationByNotificationService end to end under Robolectric. post builds a
 * StatusBarNotification for the accepted sender package and passes it to onNotificationPosted; the
 * service then creates TextToSpeech engines, which the Engine shadow collects in a static list.
 * speak then fires each engine's onInit with SUCCESS, waits until the new "Thread-" threads have
 * ended, and gathers the spoken texts from the shadows. The list is shared state: it is cleared in
 * setUp and after every speak, so post, onInit, waiting and reading must happen in that order.
 */
package com.zendavex.free.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendavex.free.model.ContactBusiness;
import com.zendavex.free.model.GroupBusiness;
import com.zendavex.free.model.Message;
import com.zendavex.free.model.MessagesBusiness;
import com.zendavex.free.model.SenderPackagesHelper;
import com.zendavex.free.model.TalkingContact;
import com.zendavex.free.model.TalkingContactActionsBusiness;
import com.zendavex.free.model.TalkingContactBusiness;
import com.zendavex.free.preferences.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotificationByNotificationServiceTest.Engine.class)
public class NotificationByNotificationServiceTest {

    /** The bound engine's part, which ShadowTextToSpeech leaves out: every instance, isSpeaking until stopped, a default language. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * Static because Robolectric makes one shadow per engine; the list lets speak reach every
         * engine a single post created, not only the last one.
         */
        static final List<TextToSpeech> created = new ArrayList<>();
        /**
         * The TextToSpeech instance this shadow stands behind; it is filled in before the
         * constructor shadow runs.
         */
        @RealObject TextToSpeech real;

        /**
         * The superclass constructor runs first so ShadowTextToSpeech still keeps the
         * OnInitListener that speak later fires.
         */
        @Implementation
        protected void __constructor__(Context c, TextToSpeech.OnInitListener l, String e, String p, boolean b) {
            super.__constructor__(c, l, e, p, b);
            created.add(real);
        }

        /**
         * Reports speaking from creation until stop is called, so a speech only ends through the
         * service stopping the engine.
         */
        @Implementation
        protected boolean isSpeaking() { return !isStopped(); }

        @Implementation
        protected Locale getLanguage() { return Locale.getDefault(); }
    }

    private NotificationByNotificationService service;

    @Before
    public void setUp() {
        Engine.created.clear();
        // Creates the service and runs its onCreate.
        service = Robolectric.setupService(NotificationByNotificationService.class);
        // PreferencesHelperTest shows quiet time is on by default from 23:00 to 08:00; switching
        // it off keeps the other tests independent of the clock.
        prefs().putBoolean("quiet_time1_active", false).commit();
    }

    private android.content.SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(service).edit();
    }

    private void post(String title, String... lines) {
        // The last line becomes the content text. With more than one line, all of them also go
        // into an InboxStyle, so a one-line post carries only a title and a text.
        Notification.Builder b = new Notification.Builder(service, "c").setContentTitle(title).setContentText(lines[lines.length - 1]);
        if (lines.length > 1) {
            Notification.InboxStyle style = new Notification.InboxStyle();
            for (String line : lines) style.addLine(line);
            b.setStyle(style);
        }
        // SenderPackagesHelper.MESSENGER_FACEBOOK_LITE is the package NotificationsHelperTest
        // shows being accepted; other packages yield nothing.
        String pkg = SenderPackagesHelper.MESSENGER_FACEBOOK_LITE;
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, b.build(),
                Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /** Posts, gives each engine the app created its onInit, idles until the speaking threads end; returns the spoken texts. */
    private List<String> speak(String title, String... lines) throws InterruptedException {
        // The threads alive before the post are recorded so awaitSpeakers only waits for threads
        // the post started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        post(title, lines);
        // The shadow does not call onInit itself, so every engine the post created is initialised
        // here.
        for (TextToSpeech tts : Engine.created) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        awaitSpeakers(before, true);
        List<String> spoken = new ArrayList<>();
        for (TextToSpeech tts : Engine.created) spoken.addAll(shadowOf(tts).getSpokenTextList());
        Engine.created.clear();
        // Sorted so that the thread order does not matter; this is why "Alice. four" comes before
        // "Alice. three".
        Collections.sort(spoken);
        return spoken;
    }

    private void awaitSpeakers(Set<Thread> before, boolean idle) throws InterruptedException {
        // Waits at most ten seconds; if a speaking thread is still alive then, the assertion below
        // fails.
        long deadline = System.currentTimeMillis() + 10000;
        boolean running = true;
        while (running && System.currentTimeMillis() < deadline) {
            // Idling the main looper runs work the service posted to it; the shake test passes
            // false so that nothing but the shake can end the speech.
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            running = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only threads that are new since the snapshot, still alive and carrying the
                // default "Thread-" name prefix count as speaking threads.
                running |= !before.contains(t) && t.getName().startsWith("Thread-") && t.isAlive();
            }
        }
        assertTrue("speaking thread still running", !running);
    }

    @Test
    public void parsesTitleAndLinesAndSpeaksOnlyLinesNotSpokenYet() throws Exception {
        // The first post speaks only the latest line. The second speaks only the lines after the
        // last spoken "two". The third repeats lines already spoken, so nothing is said.
        assertEquals(Arrays.asList("Alice. two"), speak("Alice", "one", "two"));
        assertEquals(Arrays.asList("Alice. four", "Alice. three"), speak("Alice", "one", "two", "three", "four"));
        assertEquals(Collections.emptyList(), speak("Alice", "three", "four"));
    }

    @Test
    public void storesMessageBroadcastsAndRecordsSenderAndGroup() throws Exception {
        final int[] received = {0};
        // Counts the ACTION_NEW_WHATSAPP broadcasts the service sends through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { received[0]++; }
        }, new IntentFilter(TalkingContactActionsBusiness.ACTION_NEW_WHATSAPP));

        // The title "Team: Alice" is expected to split into the group Team and the sender Alice.
        speak("Team: Alice", "hello");

        // Searching with an empty string returns the single stored message.
        List<Message> messages = new MessagesBusiness().findMessagesMatching("", service);
        assertEquals(1, messages.size());
        Message m = messages.get(0);
        assertEquals(Arrays.asList("Alice", "Team", "hello", true), Arrays.asList(m.getSender(), m.getGroup(), m.getMessage(), m.isGroup()));
        assertEquals(1, received[0]);
        assertEquals("Alice", new ContactBusiness().findContacts().get(0).getName());
        assertEquals("Team", new GroupBusiness().findGroups().get(0).getName());
    }

    @Test
    public void speaksTheAdaptedTextWithVolumeRateAndLanguageFromSettings() throws Exception {
        // Sets the "name says" intro with the group name, volume 40, speech rate 50 and French.
        prefs().putString("speak_sender_intro", "CONTACT_SAYS").putBoolean("speak_group_name", true)
                .putInt("volume", 40).putInt("speech_rate", 50).putString("language", "FRENCH").commit();
        // Declares France available so the engine can switch to it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        TalkingContact ally = new TalkingContact();
        ally.setName("Alice");
        ally.setNickName("Ally");
        // Stores a contact whose nickname "Ally" is expected in place of "Alice".
        new TalkingContactBusiness().insertOrUpdate(ally, service);

        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        post("Team: Alice", "FYI (0:42)");
        // Only one engine is created here, so the last instance is used instead of Engine.created.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        awaitSpeakers(before, true);

        assertEquals("Ally says: for your information 42 seconds. In group Team.", shadowOf(tts).getLastSpokenText());
        // A volume setting of 40 reaches the engine as 0.4.
        assertEquals(0.4f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
        // The rate lives in the engine's mParams bundle, which is read by reflection.
        // PreferencesHelperTest reads 30 as a speed of 1.3, so 50 is 1.5, expected here as 150.
        assertEquals(150, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(Locale.FRANCE, shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void mutedModesQuietTimeAndExcludedWordsAreNotSpoken() throws Exception {
        // NOBODY silences every sender until ALL is written back.
        PreferencesHelper.writePeopleSpeaking(service, "NOBODY");
        assertEquals(Collections.emptyList(), speak("Alice", "m1"));
        PreferencesHelper.writePeopleSpeaking(service, "ALL");

        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // In vibrate mode m2 is not spoken, so keep_privacy_silence must default to on; turning it
        // off lets m3 through.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(Collections.emptyList(), speak("Alice", "m2"));
        prefs().putBoolean("keep_privacy_silence", false).commit();
        assertEquals(Arrays.asList("Alice. m3"), speak("Alice", "m3"));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // The quiet window runs from one hour ago to one hour ahead in H:mm; at 14:20, for
        // example, it is 13:20 to 15:20, so now falls inside it.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.HOUR_OF_DAY, -1);
        String start = String.format(Locale.ROOT, "%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        now.add(Calendar.HOUR_OF_DAY, 2);
        String end = String.format(Locale.ROOT, "%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        prefs().putBoolean("quiet_time1_active", true).putString("start_quiet_time1", start).putString("end_quiet_time1", end).commit();
        assertEquals(Collections.emptyList(), speak("Alice", "m4"));
        // With the bounds swapped, the window covers everything except the two hours around now,
        // so m5 is spoken.
        prefs().putString("start_quiet_time1", end).putString("end_quiet_time1", start).commit();
        assertEquals(Arrays.asList("Alice. m5"), speak("Alice", "m5"));

        // The excluded word "SECRET" also matches "secret" in the message, so m6 is dropped while
        // m7 is spoken.
        prefs().putString("exclude_words_list", "foo SECRET").commit();
        assertEquals(Collections.emptyList(), speak("Alice", "a secret m6"));
        assertEquals(Arrays.asList("Alice. m7"), speak("Alice", "m7"));
    }

    @Test
    public void selectionModeSpeaksOnlyChosenSendersAndGroups() throws Exception {
        PreferencesHelper.writePeopleSpeaking(service, "SELECTION");
        TalkingContactBusiness business = new TalkingContactBusiness();
        choose(business, "Bob", true);
        choose(business, "Team", true);
        choose(business, "Carol", false);
        // Alice is not chosen and stays silent, while Bob is chosen and is spoken. Bob in the
        // unchosen group Other is silent, so the group decides. Alice in the chosen Team is
        // spoken, but Carol, explicitly off, is silent even in Team.
        assertEquals(Collections.emptyList(), speak("Alice", "s1"));
        assertEquals(Arrays.asList("Bob. s2"), speak("Bob", "s2"));
        assertEquals(Collections.emptyList(), speak("Other: Bob", "s3"));
        assertEquals(Arrays.asList("Alice. s4"), speak("Team: Alice", "s4"));
        assertEquals(Collections.emptyList(), speak("Team: Carol", "s5"));
    }

    private void choose(TalkingContactBusiness business, String name, boolean speakAloud) {
        TalkingContact contact = new TalkingContact();
        contact.setName(name);
        contact.setSpeakAloud(speakAloud);
        business.insertOrUpdate(contact, service);
    }

    @Test
    public void emoticonMessagesAndPhoneNumberSendersFollowTheirSettings() throws Exception {
        // A message of only an emoticon and punctuation is spoken as "an emoticon".
        assertEquals(Arrays.asList("Alice. an emoticon"), speak("Alice", ":-) !!"));
        prefs().putString("speak_empty_messages", "DO_NOT_SAY").commit();
        // With DO_NOT_SAY, an emoticon-only message is not spoken at all.
        assertEquals(Collections.emptyList(), speak("Alice", ";-)"));

        // By default, a phone-number sender is spoken as "a contact".
        assertEquals(Arrays.asList("a contact. p1"), speak("+34 600 123 456", "p1"));
        prefs().putString("unkown_sender_messages", "SPEAK_NUMBER").commit();
        // With SPEAK_NUMBER, the country code "+34" is dropped and the digits are regrouped as
        // "600 12 34 56".
        assertEquals(Arrays.asList("600 12 34 56. p2"), speak("+34 600 123 456", "p2"));
        prefs().putString("unkown_sender_messages", "DO_NOT_SPEAK").commit();
        // With DO_NOT_SPEAK, messages from a number sender are skipped.
        assertEquals(Collections.emptyList(), speak("+34 600 123 456", "p3"));
        // a Turkish device in Italy: the network's "it" still names region IT
        RuntimeEnvironment.setQualifiers("tr-rTR");
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("it");
        prefs().putString("unkown_sender_messages", "SPEAK_NUMBER").commit();
        // The number carries no country code; it is grouped as "312 345 6789" for the network
        // region IT.
        assertEquals(Arrays.asList("312 345 6789. p4"), speak("3123456789", "p4"));
    }

    @Test
    public void shakingWhileSpeakingStopsTheSpeech() throws Exception {
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // An accelerometer is registered so the service has a sensor to listen to while speaking.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);

        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        post("Alice", "a long story");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Waits for the speak call without idling, since the speaking thread runs on its own; the
        // assertion after the loop reports a timeout.
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(tts).getLastSpokenText() == null && System.currentTimeMillis() < deadline) Thread.sleep(5);
        assertEquals("Alice. a long story", shadowOf(tts).getLastSpokenText());
        // Exactly one listener is registered while the speech is running.
        assertEquals(1, shadowSensors.getListeners().size());

        // A single reading of 20 on each axis is sent. The wait that follows passes idle as false,
        // so the main looper does not run and only the shake can end the thread.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {20f, 20f, 20f}).build());

        // no onDone is delivered: the shake alone ends the speaking thread
        awaitSpeakers(before, false);
        // The shake stopped the engine.
        assertTrue(shadowOf(tts).isStopped());
        // The listener is removed once the speech has ended.
        assertEquals(0, shadowSensors.getListeners().size());
        // Drains whatever the service posted to the main looper while the test was not idling.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
