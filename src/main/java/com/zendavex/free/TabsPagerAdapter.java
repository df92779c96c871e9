/*
 * Creates the pager's three fragments by position and lets them share state through the adapter.
 * The settings fragment receives this adapter so it can store a PreferencesDto here. When the
 * pager re-queries item positions, as it does on notifyDataSetChanged, any existing contacts
 * fragment refreshes its quiet schedule text from that DTO. One AdsLogic instance lives with the
 * adapter and is handed to every contacts fragment it builds.
 */
package com.zendavex.free;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zendavex.free.about.FragmentAbout;
import com.zendavex.free.adds.AdsLogic;
import com.zendavex.free.preferences.FragmentSettings;
import com.zendavex.free.preferences.PreferencesDto;

/**
 * Fragments pagination.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private PreferencesDto prefsToUpdateQuietTime;
    private AdsLogic adsLogic = new AdsLogic();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * ViewPager calls this for each live fragment while refreshing. It is used here as a hook to
     * push the stored preferences into the contacts fragment, and it returns the inherited result
     * so the fragments are not rebuilt.
     */
    @Override
    public int getItemPosition(Object object) {
        try {
            if (object instanceof TalkingContactsFragment) {
                TalkingContactsFragment talkingContactsFragment = (TalkingContactsFragment) object;
                // No refresh happens until the settings fragment has stored preferences.
                if(getPrefsToUpdateQuietTime()!=null) {
                    talkingContactsFragment.configureQuietScheduleText(getPrefsToUpdateQuietTime());
                }
            }
        } catch (Exception e) {
        }
        return super.getItemPosition(object);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions follow the tab title order in MainActivity; the case order itself has no
        // effect.
        switch (position) {
            case 0: {
                TalkingContactsFragment talkingContactsFragment = new TalkingContactsFragment();
                talkingContactsFragment.setAdsLogic(getAdsLogic());
                return talkingContactsFragment;
            }
            case 2: {
                return new FragmentAbout();
            }
            case 1: {
                FragmentSettings settingsFragment = new FragmentSettings();
                //we set this so that the fragment can change it when one of the preferences changes.
                //this allows to update the quiet schedule text in the TalkingContactsFragment when switching between tabs.
                settingsFragment.setPageAdapter(this);
                return settingsFragment;
            }
        }

        // A position outside 0–2 yields null.
        return null;
    }

    public PreferencesDto getPrefsToUpdateQuietTime() {
        return prefsToUpdateQuietTime;
    }

    public void setPrefsToUpdateQuietTime(PreferencesDto prefsToUpdateQuietTime) {
        this.prefsToUpdateQuietTime = prefsToUpdateQuietTime;
    }

    public AdsLogic getAdsLogic() {
        return adsLogic;
    }

    @Override
    public int getCount() {
        // Must equal the number of tab titles; MainActivity also uses it to clamp a restored page
        // index.
        return 3;
    }

}
