/*
 * Holds one half-open range of seconds since midnight, [start, end), that QuietTime tests a time
 * of day against; a window that wraps past midnight becomes two of these.
 */
package com.zendavex.free.quiettime;

public class QuietTimePeriod {

    /**
     * Counted in seconds after 00:00, so 22:00 is 79200 and the end of the day is 86400.
     */
    private long startTimeInSeconds;
    private long endTimeInSeconds;

    public QuietTimePeriod(long startTimeInSeconds, long endTimeInSeconds) {
        setStartTimeInSeconds(startTimeInSeconds);
        setEndTimeInSeconds(endTimeInSeconds);
    }

    public long getStartTimeInSeconds() {
        return startTimeInSeconds;
    }

    public void setStartTimeInSeconds(long startTimeInSeconds) {
        this.startTimeInSeconds = startTimeInSeconds;
    }

    public long getEndTimeInSeconds() {
        return endTimeInSeconds;
    }

    public void setEndTimeInSeconds(long endTimeInSeconds) {
        this.endTimeInSeconds = endTimeInSeconds;
    }

}
