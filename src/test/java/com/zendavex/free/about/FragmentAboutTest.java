/*
 * Robolectric tests of the About tab's rate, share and help rows. Each test opens the tab and
 * registers activities with matching intent filters in the shadow package manager, so the intents
 * the rows start can resolve. It then taps rows and checks the dialog, the text-to-speech output
 * and the started intents.
 */
package com.zendavex.free.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.RatingBar;

import com.google.android.material.tabs.TabLayout;
import com.zendavex.free.MainActivity;
import com.zendavex.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FragmentAboutTest {

    @Test
    public void rateWithFiveStarsSpeaksTheThanksAndOpensTheStore() throws Exception {
        MainActivity activity = aboutTab();
        // Only https view intents resolve, which gives the store intent started after rating a
        // handler.
        handles(activity, "view", filter(Intent.ACTION_VIEW, "https", null));

        tap(activity, R.id.about_rate_app_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        // Setting the rating is enough to speak, before any button is pressed.
        assertEquals("Thank you for the five stars!", spoken());

        // With five stars the positive button starts a view intent for the app's store page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zendavex.free", store.getDataString());
    }

    @Test
    public void fourStarsSpeakTheirOwnThanksAndFewerNeitherSpeakNorOpenTheStore() throws Exception {
        MainActivity activity = aboutTab();
        handles(activity, "view", filter(Intent.ACTION_VIEW, "https", null));

        tap(activity, R.id.about_rate_app_layout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(3);
        // Three stars creates no TextToSpeech instance at all.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With three stars the positive button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // tap waits a second first, so reopening the dialog counts as a fresh tap.
        tap(activity, R.id.about_rate_app_layout);
        ((RatingBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratingBar)).setRating(4);
        // Four stars also speak, with their own text.
        assertEquals("Thank you for the four stars!", spoken());
    }

    @Test
    public void shareOpensAChooserOnceForADoubleTapAndHelpOpensAMail() {
        MainActivity activity = aboutTab();
        IntentFilter send = filter(Intent.ACTION_SEND, null, "text/plain");
        handles(activity, "send", send);
        handles(activity, "mail", filter(Intent.ACTION_SENDTO, "mailto", null));

        // tap waits and clicks, and the next click follows at the same clock time, which forms a
        // double tap.
        tap(activity, R.id.about_share_app_layout);
        // Only one chooser is started for the two clicks.
        activity.findViewById(R.id.about_share_app_layout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Zendavex", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent in EXTRA_INTENT; its EXTRA_TEXT is what gets shared.
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I use Zendavex to hear my incoming messages read aloud.", shared.getStringExtra(Intent.EXTRA_TEXT));
        // Nothing else was started by the second click.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(activity, R.id.about_help_app_layout);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A bare mailto: URI with the address in EXTRA_EMAIL, so the SENDTO intent resolves only
        // to handlers of that scheme.
        assertEquals("mailto:", mail.getDataString());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Zendavex: help and suggestions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static MainActivity aboutTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab 2 is About; idling lets the pager show its page before rows are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps a row of the about page a while after the previous tap, as a user does. */
    private static void tap(MainActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    private static IntentFilter filter(String action, String scheme, String type) {
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started by an activity carry CATEGORY_DEFAULT, so the filter must list
        // it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                // Rethrown unchecked so callers need no try block.
                throw new IllegalArgumentException(e);
            }
        }
        return filter;
    }

    private static void handles(MainActivity activity, String name, IntentFilter filter) {
        // The package and class names only need to differ per handler; nothing here launches them.
        ComponentName component = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Lets the app's speaking thread run to its end and returns what it said. */
    private static String spoken() throws InterruptedException {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reporting SUCCESS to the init listener is what lets the app go on to speak.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        long deadline = System.currentTimeMillis() + 10000;
        String said = null;
        // Polls for up to 10 seconds, idling the main looper and sleeping 20 ms each round,
        // because the speaking runs off the main thread.
        while (said == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            said = shadowOf(tts).getLastSpokenText();
        }
        // After the text is seen, 20 more rounds of about 20 ms each let the thread finish and
        // post its last work before the test moves on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test when nothing was spoken before the deadline.
        assertTrue(said != null);
        return said;
    }
}
