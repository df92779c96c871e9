/*
 * Keeps one pending system alarm aimed at the next quiet-time boundary, and can speak the schedule
 * when PerformQuietTimeAlarmActions runs. That method holds a partial wake lock, reads the stored
 * preferences and sends a local broadcast. It then starts the speaking service when announcing is
 * on and quiet time is active, and calls RescheduleAlarms. RescheduleAlarms cancels both the start
 * and end alarms, then sets whichever of the next start or end time comes first. Quiet times are
 * "hour:minute" strings read in the time zone captured at construction.
 */
package com.zendavex.free.model;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendavex.free.alarms.AlarmReceiver;
import com.zendavex.free.preferences.PreferencesDto;
import com.zendavex.free.preferences.PreferencesHelper;
import com.zendavex.free.quiettime.QuietScheduleHelper;
import com.zendavex.free.tts.SpeakerServiceForQuietTimeChange;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

public class AlarmBusiness {
    public final static String ACTION_QUIET_TIME_CHANGES = "ACTION_QUIET_TIME_CHANGES";
    /**
     * Captured once at construction and used both to place quiet times and to turn them into epoch
     * milliseconds.
     */
    private TimeZone timezone = TimeZone.getDefault();

    /**
     * Set or reset the quiet time alarms to speak the time schedule if necessary.
     */
    @SuppressWarnings("deprecation")
    public void PerformQuietTimeAlarmActions(Context context, boolean announceAsAlarm) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running until the finally block releases it, so the
        // work is not cut short if the device tries to sleep.
        PowerManager.WakeLock nonSuspendWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PerformQuietTimeChangeActions");

        try {
            nonSuspendWakeLock.acquire();
            PreferencesDto currentPreferences = PreferencesHelper.readPreferences(context);

            // send broadcast to update user interface
            Intent i = new Intent(ACTION_QUIET_TIME_CHANGES);
            // Sent before anything else, so listeners refresh even when announcing is off or a
            // later step fails.
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);

            if (currentPreferences.isAnnounceQuietTime() &&
                    currentPreferences.isQuietTimeActive()) {

                QuietScheduleHelper quietScheduleHelper = new QuietScheduleHelper();
                String message = quietScheduleHelper.calculateQuietTimeSpokenText(
                        currentPreferences,
                        context,
                        announceAsAlarm
                );
                // An empty text skips starting the service.
                if (StringHelper.isNotEmpty(message)) {
                    launchServiceToSpeakText(context, message);
                }
            }

            // Runs whether or not anything was spoken, so the following boundary is queued in both
            // cases.
            RescheduleAlarms(context, currentPreferences);
        } catch (Exception e) {
            // fail silently
        } finally {
            // we have finished so turn partial wakeLock off again
            nonSuspendWakeLock.release();
        }
    }

    public void RescheduleAlarms(Context context, PreferencesDto preferences) {
        //reset alarms
        try {
            // Both actions are cancelled first because the pending alarm may be either one. This
            // leaves at most one quiet-time alarm set.
            cancelAlarm(context);
            QuietTimeAlarm nextAlarm = calculateNextAlarmTime(context, preferences);

            if (nextAlarm != null) {
                setAlarm(context, nextAlarm);
            }
        } catch (Exception e) {
            // fail silently
        }
    }

    private QuietTimeAlarm calculateNextAlarmTime(Context context, PreferencesDto preferences) {
        QuietTimeAlarm nextAlarm = null;
        // When quiet time is off this stays null, so RescheduleAlarms leaves both alarms
        // cancelled.
        if (preferences.isQuietTimeActive()) {
            DateTime today = DateTime.now(timezone);
            DateTime startTime = calculateQuietTimeInTheFuture(today, preferences.getStartQuietTime());
            DateTime endTime = calculateQuietTimeInTheFuture(today, preferences.getEndQuietTime());

            nextAlarm = calculateNearestAlarmTime(startTime, endTime);
        }
        return nextAlarm;
    }

    private DateTime calculateQuietTimeInTheFuture(DateTime today, String time) {
        Integer currentYear = today.getYear();
        Integer currentMonth = today.getMonth();
        Integer currentDay = today.getDay();
        Integer hourForTomorrow = getHour(time);
        Integer minuteForTomorrow = getMinute(time);

        DateTime newCalculatedAlarmTime = new DateTime(currentYear, currentMonth, currentDay, hourForTomorrow, minuteForTomorrow, 0, 0);
        // Example: at 22:30, "22:00" becomes 22:00 tomorrow while "23:15" stays 23:15 today, so
        // both results lie in the future.
        return newCalculatedAlarmTime.isInThePast(timezone) ?
                newCalculatedAlarmTime.plusDays(1) : newCalculatedAlarmTime;
    }

    private QuietTimeAlarm calculateNearestAlarmTime(DateTime startTime, DateTime endTime) {
        QuietTimeAlarm nextAlarm = new QuietTimeAlarm();
        // The earlier of the two wins, and ties go to start. With start "22:00" and end "07:00" at
        // 10:00, start (22:00 today) precedes end (07:00 tomorrow). At 23:00, start moves to
        // tomorrow 22:00, so the end alarm is chosen.
        if (startTime.lteq(endTime)) {
            nextAlarm.setIsStart(true);
            nextAlarm.setAlarmTime(startTime);
        } else {
            nextAlarm.setIsStart(false);
            nextAlarm.setAlarmTime(endTime);
        }
        return nextAlarm;
    }

    @SuppressLint("NewApi")
    private void setAlarm(Context context, QuietTimeAlarm alarm) {
        if (alarm.getAlarmTime() != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            String action = alarm.isStart() ? QuietTimeAlarm.START_QUIET_TIME_ACTION
                    : QuietTimeAlarm.END_QUIET_TIME_ACTION;

            Intent i = new Intent(action);
            i.setClass(context, AlarmReceiver.class);
            // Request code 0 is used here and in cancelAlarm; changing either one keeps the cancel
            // from reaching this alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

            long timeInMilliseconds = alarm.getAlarmTime().getMilliseconds(timezone);
            // this is to allow some alarms to fire while the device is in doze mode, which is battery saving mode
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // From KITKAT on, plain set may be delivered late, so setExact is used there.
                // RTC_WAKEUP wakes the device at the wall-clock time.
                am.setExact(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, timeInMilliseconds, pi);
            }
        }
    }

    private void cancelAlarm(Context context) {
        String[] alarmActions = {QuietTimeAlarm.START_QUIET_TIME_ACTION,
                QuietTimeAlarm.END_QUIET_TIME_ACTION};

        for (String action : alarmActions) {
            // the intent must match the one used in setAlarm for the alarm to be cancelled
            Intent i = new Intent(action);
            i.setClass(context, AlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
        }
    }

    /**
     * Takes the text before the first colon, so "7:05" gives 7. A string without a colon makes
     * getMinute throw; RescheduleAlarms catches it after cancelling, so no alarm is left set.
     */
    private int getHour(String timeString) {
        return Integer.parseInt(timeString.split(":")[0]);
    }

    private int getMinute(String timeString) {
        return Integer.parseInt(timeString.split(":")[1]);
    }

    private void launchServiceToSpeakText(Context context, String textToSpeak) {
        Intent intent = new Intent(context, SpeakerServiceForQuietTimeChange.class);
        intent.putExtra(SpeakerServiceForQuietTimeChange.KEY_MESSAGE_EXTRA, textToSpeak);
        // ContextCompat starts a foreground service on API 26 and later, and a plain service
        // before that.
        ContextCompat.startForegroundService(context, intent);
    }
}
