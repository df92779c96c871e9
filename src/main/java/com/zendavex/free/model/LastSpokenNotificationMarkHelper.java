/*
 * Saves and reloads the sender, text and time of the last spoken notification in a private
 * SharedPreferences file. Both directions use the same three keys, and both swallow any error.
 */
package com.zendavex.free.model;

import android.content.Context;
import android.content.SharedPreferences;

public class LastSpokenNotificationMarkHelper {
    private static final String PREFS_NAME = "TalkingMessengerPrefs";
    /**
     * Each key starts with an apostrophe. Values already stored live under these exact strings, so
     * editing a key loses them.
     */
    private static final String LAST_SENDER = "'last_sender";
    private static final String LAST_MESSAGE = "'last_message";
    private static final String LAST_TIME_SPOKEN = "'last_time_spoken";

    public void writeLastSpokenNotification(Context context, String sender, String message, long notificationTime) {
        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(LAST_SENDER, sender);
            editor.putString(LAST_MESSAGE, message);
            editor.putLong(LAST_TIME_SPOKEN, notificationTime);
            // commit writes synchronously, and its result is ignored.
            editor.commit();
        } catch (Exception e) {
            // do nothing
        }
    }

    public LastSpokenNotificationMark getLastSpokenNotification(Context context) {
        LastSpokenNotificationMark mark = new LastSpokenNotificationMark();

        try {
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            // With nothing stored yet, the mark holds empty strings and time 0. If reading throws,
            // the mark is returned without the stored values.
            final String lastSender = settings.getString(LAST_SENDER, "");
            final String lastMessage = settings.getString(LAST_MESSAGE,"");
            final long lastTimeSpoken = settings.getLong(LAST_TIME_SPOKEN, 0L);

            mark.setSender(lastSender);
            mark.setMessage(lastMessage);
            mark.setNotificationTime(lastTimeSpoken);
        } catch (Exception e) {
            // do nothing
        }

        return mark;
    }
}
