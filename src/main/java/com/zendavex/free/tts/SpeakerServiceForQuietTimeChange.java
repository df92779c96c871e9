/*
 * Speaks one text passed in an intent extra and blocks its worker thread until speech ends or a
 * time limit passes. onHandleIntent holds a partial wake lock, reads the saved preferences, starts
 * a SpeakerManager, then polls it in waitUntilFinishedSpeaking, whose finally ends the speaker. On
 * Android O and above, the service holds foreground status with a notification from
 * NotificationHelper, from onCreate until onDestroy.
 */
package com.zendavex.free.tts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.zendavex.free.model.StringHelper;
import com.zendavex.free.notifications.NotificationHelper;
import com.zendavex.free.preferences.PreferencesDto;
import com.zendavex.free.preferences.PreferencesHelper;

public class SpeakerServiceForQuietTimeChange extends IntentService {

    public SpeakerServiceForQuietTimeChange() {
        super("SpeakerServiceForQuietTimeChange");
    }

    private final int NOTIFICATION_ID = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Foreground status is requested only on API 26 and above. Any failure is
                // swallowed so that intents are still handled.
                startForeground(NOTIFICATION_ID, new NotificationHelper().createNotification(this));
            }
        } catch (Exception ex) {
            //TODO improve the Exception track
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // true removes the notification together with the foreground state.
                stopForeground(true);
            }
        } catch (Exception ex) {
            //TODO improve the Exception track
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Extra key holding the text to say
     */
    public static final String KEY_MESSAGE_EXTRA = "messageToSay";

    /**
     * Upper bound in whole seconds for waitUntilFinishedSpeaking. TextSpeaker has its own 120
     * second limit for each of its two waits.
     */
    private final long MAX_SECONDS_MESSAGE = 130L;

    @Override
    protected void onHandleIntent(Intent intent) {

        // Lock the Wake Lock
        PowerManager.WakeLock wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "SpeakerServiceForQuietTimeChange");

        try {

            // Acquire Wake Lock
            wakeLock.acquire();

            // Intents without the extra, or whose message fails StringHelper.isNotEmpty, end
            // without speaking.
            if (intent != null && intent.hasExtra(KEY_MESSAGE_EXTRA)) {
                String messageToSay = intent.getStringExtra(KEY_MESSAGE_EXTRA);
                if (StringHelper.isNotEmpty(messageToSay)) {
                    //Read preferences
                    PreferencesDto preferences = PreferencesHelper.readPreferences(this);
                    //Launch Voice Reader
                    SpeakerManager speakerManager = new SpeakerManager();
                    speakerManager.init(this);
                    // speak returns as soon as the speech thread starts. The wait that follows is
                    // what keeps onHandleIntent, and so the wake lock, alive until speech ends.
                    speakerManager.speak(preferences, messageToSay);
                    //Wait until finish for Quiet time changed
                    waitUntilFinishedSpeaking(speakerManager);
                }
            }

        } catch (Exception exception) {
            //Ignored
        } finally {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    private void waitUntilFinishedSpeaking(SpeakerManager speakerManager) {

        long startTime = System.currentTimeMillis();

        boolean finishTalking;
        long secondsProcessing;

        try {

            do {
                Thread.sleep(150L);
                long currentTime = System.currentTimeMillis();
                // Integer division truncates. For example, 129999 ms gives 129 and polling
                // continues, while 130000 ms gives 130 and the loop stops.
                secondsProcessing = ((currentTime - startTime) / 1000);
                finishTalking = speakerManager.isFinishTalking();
            } while (!finishTalking && secondsProcessing < MAX_SECONDS_MESSAGE);

        } catch (InterruptedException e) {
            //Stop waiting
        } finally {
            // Runs whether speech finished, timed out or the sleep was interrupted, so the
            // speaker's engine is stopped and shut down.
            speakerManager.end();
        }
    }
}
