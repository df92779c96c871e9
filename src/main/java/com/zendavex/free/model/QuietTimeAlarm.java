/*
 * Holds one quiet-time alarm: whether it marks the start or the end of quiet time and the DateTime
 * it is due. The two action strings tell start and end apart.
 */
package com.zendavex.free.model;

import hirondelle.date4j.DateTime;

public class QuietTimeAlarm {

	
	public static final String START_QUIET_TIME_ACTION = "com.talkingMessenger.free.alarms.START_QUIET_TIME";
	public static final String END_QUIET_TIME_ACTION = "com.talkingMessenger.free.alarms.END_QUIET_TIME";
	
	private boolean isStart;
	private DateTime alarmTime;
	
	public boolean isStart() {
		return isStart;
	}
	public void setIsStart(boolean isStart) {
		this.isStart = isStart;
	}
	public DateTime getAlarmTime() {
		return alarmTime;
	}
	public void setAlarmTime(DateTime alarmTime) {
		this.alarmTime = alarmTime;
	}	
	
	
}
