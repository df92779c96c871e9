/*
 * Builds a three-tab main screen from a toolbar, a TabLayout with one tab per title resource, and
 * a ViewPager fed by TabsPagerAdapter. Two listeners keep tabs and pages in step: swiping a page
 * moves the tab indicator, and tapping a tab moves the pager. The current page index goes into the
 * instance-state bundle and is restored once the views exist, clamped to the adapter's page count.
 * The startup dialog appears on a fresh launch but not when the activity is recreated.
 */
package com.zendavex.free;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendavex.free.dialogs.StartupDialog;

public class MainActivity extends AppCompatActivity {

    private static final String SELECTED_NAVIGATION_TAB = "selected_navigation_tab";
    private ViewPager viewPager;
    private TabsPagerAdapter tabsPagerAdapter;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle is null only on first creation, so a rotation or other recreation does not
        // show the dialog again.
        if (savedInstanceState == null) {
            new StartupDialog().show(this);
        }

        // The order must match TabsPagerAdapter.getItem positions (0 contacts, 1 settings, 2
        // about), or tabs would label the wrong pages.
        int[] titles = {R.string.fragment_talking_contacts_title, R.string.fragment_settings_title, R.string.Title_section_about};

        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        for (int titleResourceId : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(titleResourceId)));
        }
        // GRAVITY_FILL spreads the tabs evenly across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabsPagerAdapter = new TabsPagerAdapter(
                getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(tabsPagerAdapter);
        // This covers the swipe-to-tab direction; the tab-to-page direction is handled by the
        // listener below.
        viewPager.addOnPageChangeListener(
                new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                               @Override
                                               public void onTabSelected(TabLayout.Tab tab) {
                                                   // The tab position doubles as the page index because
                                                   // both follow the same title order.
                                                   viewPager.setCurrentItem(tab.getPosition());
                                               }

                                               @Override
                                               public void onTabUnselected(TabLayout.Tab tab) {

                                               }

                                               @Override
                                               public void onTabReselected(TabLayout.Tab tab) {

                                               }
                                           }
        );
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The system calls this after onCreate, so viewPager and tabsPagerAdapter are already set
        // here.
        if (savedInstanceState.containsKey(SELECTED_NAVIGATION_TAB)) {
            int lastSelectedTab = savedInstanceState.getInt(SELECTED_NAVIGATION_TAB);
            // A stale index is reset to the first page: with 3 pages, a saved 3 becomes 0 and a
            // saved 2 stays 2.
            lastSelectedTab = lastSelectedTab >= tabsPagerAdapter.getCount() ? 0 : lastSelectedTab;
            viewPager.setCurrentItem(lastSelectedTab);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED_NAVIGATION_TAB, viewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
