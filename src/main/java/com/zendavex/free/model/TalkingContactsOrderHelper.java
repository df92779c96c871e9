/*
 * Saves the chosen contact sort order, OrderByNameAsc or OrderByType, as an int in a private
 * SharedPreferences file and reads it back. Name order is the default.
 * TalkingContactRecordHelper.findContacts compares against the same constants.
 */
package com.zendavex.free.model;

import android.content.Context;
import android.content.SharedPreferences;

public class TalkingContactsOrderHelper {

    public static final int OrderByNameAsc = 0;
    public static final int OrderByType = 1;
    private static final String REMINDERS_ORDER = "reminders_order";
    private static final String PREFS_NAME = "TalkingMessengerPrefs";


    /**
     * commit() writes synchronously. Any exception is swallowed, so on failure the stored order
     * stays as it was.
     */
    public void storeSortContactsOption(Context context, int sortOption) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(REMINDERS_ORDER, sortOption);
            editor.commit();
        } catch (Exception e) {}
    }

    /**
     * Returns OrderByNameAsc when nothing is stored yet or when reading fails.
     */
    public int getStoreSortContactsOption(Context context) {
        int res = OrderByNameAsc;
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            res =  prefs.getInt(REMINDERS_ORDER, OrderByNameAsc);
        } catch (Exception e) {}
        return res;
    }



}
