/*
 * Opens the system screen where the user grants notification access. It also checks whether access
 * is granted by looking for the app's package name in the secure setting that lists enabled
 * notification listeners.
 */
package com.zendavex.free.notifications;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class NotificationListenerServiceHelper {


    private static String NOTIFICATION_LISTENER_SERVICE_SETTINGS_INTENT = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    public static void startSettings(Context context) {
        Intent i = new Intent(NOTIFICATION_LISTENER_SERVICE_SETTINGS_INTENT);
        context.startActivity(i);
    }

    /**
     * Returns true when the package name appears anywhere in the setting string, and false when
     * the setting is null.
     */
    public static boolean isProcessingNotifications(Context context) {
        boolean res =false;
        String notificationListeners = Settings.Secure.getString(context.getContentResolver(),  "enabled_notification_listeners");
        String packageName = context.getPackageName();
        if(notificationListeners != null && notificationListeners.contains(packageName))
            res = true;
        return res;

    }
}
