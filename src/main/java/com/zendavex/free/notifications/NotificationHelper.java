/*
 * Builds a Notification for the app. Below Android O it returns a bare Notification. On O and
 * later it first registers a low-importance channel under CHANNEL_ID, then builds a notification
 * on that channel with the app name as the title and a summary string as the text.
 */
package com.zendavex.free.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.zendavex.free.R;

public class NotificationHelper {

    /**
     * The same id is used to register the channel and to build the notification, so both must stay
     * equal for the notification to land on this channel.
     */
    public static final String CHANNEL_ID ="com.talkingwhatsapp.free" ;

    /**
     * Below API 26 the returned Notification has no title, text or icon.
     */
    public Notification createNotification(Context context) {
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notification = createChannelNotificationCompat(context);
        return notification;
    }

    @TargetApi (Build.VERSION_CODES.O)
    private Notification createChannelNotificationCompat(Context context) {
        String channelName = context.getResources().getString(R.string.app_name);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification res = new Notification();
        // If no NotificationManager is available, the empty Notification is returned.
        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.GREEN);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Registering an existing channel id again does not create a second channel. The
            // framework keeps the settings the user has changed, such as importance, lights and
            // vibration.
            notificationManager.createNotificationChannel(channel);
            String appName = context.getResources().getString(R.string.app_name);
            String description = context.getResources().getString(R.string.Announce_quiet_time_summary);
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID).setContentTitle(appName)
                    .setContentText(description).setSmallIcon(R.drawable.notification_speak);
            res = builder.build();
        }
        return res;
    }

}
