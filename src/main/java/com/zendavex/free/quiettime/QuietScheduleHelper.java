/*
 * Works out whether the current moment is inside the user's quiet window, and builds the texts
 * that are shown and spoken about that window. inQuietSchedule passes the start and end strings
 * from PreferencesDto to QuietTime and tests the current time in the default time zone. The two
 * text methods read the same strings, which are split on a colon into hour and minute numbers.
 */
package com.zendavex.free.quiettime;

import android.content.Context;

import com.zendavex.free.R;
import com.zendavex.free.preferences.PreferencesDto;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class QuietScheduleHelper {

    /**
     * hh is the 12-hour clock field (01-12), and no am/pm marker is printed, so 19:30 is written
     * as 07:30.
     */
    private static final String TIME_FORMAT = "hh:mm";
    /**
     * The current-time lookup and every millisecond conversion below use this zone, so both sides
     * of each format agree.
     */
    private TimeZone timezone = TimeZone.getDefault();

    public boolean inQuietSchedule(PreferencesDto prefs) {
        boolean inQuietTime = false;
        // Any exception leaves the result false, so a setting that cannot be parsed counts as not
        // quiet. Examples are a start or end string with no colon, or with parts that are not
        // numbers.
        try {
            QuietTime quietTime = new QuietTime(prefs.isQuietTimeActive(), prefs.getStartQuietTime(), prefs.getEndQuietTime());
            DateTime currentTime = DateTime.now(timezone);
            inQuietTime = quietTime.inQuietTime(currentTime);
        } catch (Exception e) {
        }
        return inQuietTime;
    }

    public String calculateQuietTimeText(PreferencesDto prefs, Context context) {
        return String.format(context.getResources().getString(R.string.Quiet_time_period),
                prefs.getStartQuietTime(),
                prefs.getEndQuietTime());
    }

    public String calculateQuietTimeSpokenText(PreferencesDto prefs, Context context, boolean firstIncomingMessage) {
        String quietTimeSpokenText;
        DateTime currentTime = DateTime.now(timezone);
        long currentTimeMilliseconds = currentTime.getMilliseconds(timezone);
        Locale currentLocale = context.getResources().getConfiguration().locale;
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT, currentLocale);
        String currentTimeText = dateFormat.format(currentTimeMilliseconds);
        // The first message's text names both the current time and the end of the quiet window;
        // later messages name only the current time.
        if (firstIncomingMessage) {
            String endQuietTimeText = formatEndQuietTime(currentTime, prefs.getEndQuietTime(), TIME_FORMAT, currentLocale);
            quietTimeSpokenText = String.format(context.getResources().getString(R.string.Start_quiet_time_period_message), currentTimeText, endQuietTimeText);
        } else {
            quietTimeSpokenText = String.format(context.getResources().getString(R.string.End_quiet_time_period_message), currentTimeText);
        }
        return quietTimeSpokenText;
    }

    /**
     * Parses the text before the first colon, so "22:15" gives 22; getMinute takes the text after
     * it and gives 15. A string with no colon makes getMinute throw.
     */
    private int getHour(String timeString) {
        String[] splits = timeString.split(":");
        return Integer.parseInt(splits[0]);
    }

    private int getMinute(String timeString) {
        String[] splits = timeString.split(":");
        return Integer.parseInt(splits[1]);
    }

    private String formatEndQuietTime(DateTime currentTime, String endQuietTime, String timeFormat, Locale currentLocal) {
        Integer year = currentTime.getYear();
        Integer month = currentTime.getMonth();
        Integer day = currentTime.getDay();
        // Only hour and minute are printed, so the date of today only decides which zone offset
        // applies. For example, an end of "07:30" prints as "07:30", and so does "19:30".
        DateTime endQuietTimeDate = new DateTime(year, month, day, getHour(endQuietTime), getMinute(endQuietTime), 0, 0);
        long endQuietTimeMilliseconds = endQuietTimeDate.getMilliseconds(timezone);
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat, currentLocal);
        return dateFormat.format(endQuietTimeMilliseconds);
    }
}
