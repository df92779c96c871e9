package com.zendavex.free.quiettime;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/**
 * A quiet window given as "H:mm" start and end, compared as seconds since midnight with the date
 * ignored.
 */
public class QuietTime {

    private static final long HOURS_TO_SECONDS = 60 * 60;
    private static final long MINUTES_TO_SECONDS = 60;

    private QuietTimePeriod firstPeriod;
    private QuietTimePeriod secondPeriod;

    // Default timezone
    private TimeZone timezone = TimeZone.getDefault();
    private boolean quietTimeActive;

    // If endTime is less than startTime, then it means that two periods should be included
    // in order to cover the "quiet time" period. One is from startTime to midnight and the
    // other is from 0:00 to endTime.
    public QuietTime(boolean quietTimeActive, String startTime, String endTime) {
        this.quietTimeActive = quietTimeActive;
        calculatePeriods(startTime, endTime);
    }

    /**
     * Always false when quiet time is inactive. With two periods, either one matching is enough.
     */
    public boolean inQuietTime(DateTime dateTime) {
        boolean inQuietTime = false;
        if (quietTimeActive) {
            if (!hasTwoPeriods()) {
                inQuietTime = isInPeriod(dateTime, firstPeriod);
            } else {
                inQuietTime = isInPeriod(dateTime, firstPeriod);
                if (!inQuietTime) {
                    inQuietTime = isInPeriod(dateTime, secondPeriod);
                }
            }
        }
        return inQuietTime;
    }

    private boolean hasTwoPeriods() {
        return (secondPeriod != null);
    }

    /**
     * Start is inclusive and end exclusive. Example: 22:59:56 is 82796 s, and plus 5 it is 82801,
     * so it already counts as inside a window starting at 23:00 (82800).
     */
    private boolean isInPeriod(DateTime dateTime, QuietTimePeriod quietTimePeriod) {
        long dateTimeInSeconds = (dateTime.getHour() * HOURS_TO_SECONDS)
                + (dateTime.getMinute() * MINUTES_TO_SECONDS)
                + (dateTime.getSecond());
        // Add a 5 second margin, wrapping past midnight: 23:59:57 counts as 0:00:02
        dateTimeInSeconds = (dateTimeInSeconds + 5) % (24 * HOURS_TO_SECONDS);
        return ((dateTimeInSeconds >= quietTimePeriod.getStartTimeInSeconds())
                && (dateTimeInSeconds < quietTimePeriod.getEndTimeInSeconds()));
    }

    /**
     * Only start > end splits the window. Example: 22:00-07:00 gives first [0, 25200) and second
     * [79200, 86400). Here firstPeriod holds the part after midnight. Equal start and end give an
     * empty range, so that time is never quiet.
     */
    private void calculatePeriods(String startTime, String endTime) {
        long startTimeSeconds = getHour(startTime) * HOURS_TO_SECONDS + getMinute(startTime) * MINUTES_TO_SECONDS;
        long endTimeSeconds = getHour(endTime) * HOURS_TO_SECONDS + getMinute(endTime) * MINUTES_TO_SECONDS;

        // If endTime is less than startTime, then it means that two periods should be included
        // in order to cover the "quiet time" period. One is from startTime to midnight and the
        // other is from 0:00 to endTime
        boolean twoPeriods = (startTimeSeconds > endTimeSeconds);
        if (twoPeriods) {
            firstPeriod = new QuietTimePeriod(0, endTimeSeconds);
            secondPeriod = new QuietTimePeriod(startTimeSeconds, 24 * HOURS_TO_SECONDS);
        } else {
            firstPeriod = new QuietTimePeriod(startTimeSeconds, endTimeSeconds);
            secondPeriod = null;
        }
    }

    /**
     * Same parsing as getHour/getMinute in QuietScheduleHelper. Malformed input throws, and the
     * constructor propagates it.
     */
    private int getHour(String time) {
        String[] splits = time.split(":");
        return Integer.parseInt(splits[0]);
    }

    private int getMinute(String time) {
        String[] splits = time.split(":");
        return Integer.parseInt(splits[1]);
    }

}
