/*
 * Robolectric checks of the main screen's tabs. The first test builds MainActivity, verifies the
 * three tab titles and the speak-mode radio group, then selects the last tab and checks that the
 * pager follows. The second selects the middle tab, recreates the activity and checks that both
 * pager and tab bar come back on it.
 */
package com.zendavex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithThreeTabsAndSelectingATabShowsItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs posted work such as fragment transactions before views are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Contacts", tabs.getTabAt(0).getText());
        assertEquals("Settings", tabs.getTabAt(1).getText());
        assertEquals("About", tabs.getTabAt(2).getText());
        assertNotNull(activity.findViewById(R.id.radioGroupSpeak));

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.pager);
        // Tab index and pager item match, so selecting tab 2 moves the pager to item 2 and shows
        // that page's rate row.
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(activity.findViewById(R.id.about_rate_app_layout));
    }

    @Test
    public void recreationKeepsTheSelectedTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The selection must settle before recreation, or the saved state would still hold tab 0.
        shadowOf(Looper.getMainLooper()).idle();

        // recreate goes through saving and restoring instance state, so this checks what the
        // activity saves, not live objects.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = controller.get().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }
}
