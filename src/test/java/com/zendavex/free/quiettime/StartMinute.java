/*
 * Holds one minute fixed at construction and gives it shifted, both as epoch milliseconds for
 * checking alarm times and as a 24-hour HH:mm string for preferences, so a window and its expected
 * alarm agree.
 */
package com.zendavex.free.quiettime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The minute a test started in, for quiet-time windows built around the real clock.
 */
public class StartMinute {

    /**
     * The integer division drops the seconds and milliseconds.
     */
    private final long startMinute = System.currentTimeMillis() / 60000 * 60000;

    /** The start minute moved by the given minutes and then days, in milliseconds. */
    public long at(int minutes, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startMinute);
        calendar.add(Calendar.MINUTE, minutes);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }

    /** The start minute moved by the given minutes, as "HH:mm". */
    public String time(int minutes) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(at(minutes, 0));
    }
}
