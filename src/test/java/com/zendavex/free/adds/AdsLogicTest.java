/*
 * Robolectric tests that check when the contacts tab shows its ad banner and interstitial. Clicks
 * on the speaking-mode radio buttons give the tab a chance to show an interstitial. After each
 * click the test reads the long "nextTimeToShowAdd" from the "TalkingMessengerPrefs" preferences,
 * which holds when the next interstitial may show. One test runs with a network and one without.
 * Robolectric gives each test a fresh application, so the preference starts absent and reads as 0.
 */
package com.zendavex.free.adds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.zendavex.free.MainActivity;
import com.zendavex.free.R;
import com.zendavex.free.seechat.SeeChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdsLogicTest {

    @Test
    public void contactsTabShowsTheBannerAndTheInterstitialAtMostOnceEveryFourDays() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup, so the banner's visibility is read only after the
        // activity has finished acting on it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutAdview).getVisibility());

        // The first chance only starts the count
        long before = System.currentTimeMillis();
        // This first click finds no stored time and only records one. The check allows the stored
        // time to lie anywhere from one second before the click up to now.
        activity.findViewById(R.id.radioButtonSpeakNobody).performClick();
        long first = nextTime();
        assertTrue(first >= before - 1000 && first <= System.currentTimeMillis());

        // Once that time has passed the interstitial shows, and the next one is 4 days away
        prefs().edit().putLong("nextTimeToShowAdd", before - 60000).commit();
        activity.findViewById(R.id.radioButtonSpeakEverybody).performClick();
        long shown = nextTime();
        Calendar fourDaysOn = Calendar.getInstance();
        fourDaysOn.add(Calendar.DAY_OF_MONTH, 4);
        assertTrue(Math.abs(shown - fourDaysOn.getTimeInMillis()) < 60000);

        activity.findViewById(R.id.radioButtonSpeakNobody).performClick();
        // A further click before the new time leaves the stored value untouched, so no second
        // interstitial is scheduled.
        assertEquals(shown, nextTime());
    }

    @Test
    public void withoutNetworkTheBannerIsHiddenAndNoInterstitialIsLoaded() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutAdview).getVisibility());
        activity.findViewById(R.id.radioButtonSpeakNobody).performClick();
        // Without a network the click stores nothing, so the read falls back to the default 0.
        assertEquals(0L, nextTime());

        SeeChatActivity chat = Robolectric.buildActivity(SeeChatActivity.class).setup().get();
        assertEquals(View.GONE, chat.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.linearLayoutAdview).getVisibility());
    }

    /**
     * The mode 0 here is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TalkingMessengerPrefs", 0);
    }

    private static long nextTime() {
        return prefs().getLong("nextTimeToShowAdd", 0L);
    }
}
