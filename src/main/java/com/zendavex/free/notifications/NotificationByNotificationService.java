/*
 * Notification listener that receives notifications posted on the device. It asks
 * NotificationsHelper to extract speakable IncomingNotification entries and passes each one that
 * has both a message and a sender to TalkingContactActionsBusiness. The preferences are read once
 * for each posted notification. Binding and unbinding defer to the framework, and removed
 * notifications are ignored.
 */
package com.zendavex.free.notifications;

import android.app.Notification;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.zendavex.free.model.TalkingContactActionsBusiness;
import com.zendavex.free.preferences.PreferencesDto;
import com.zendavex.free.preferences.PreferencesHelper;

import java.util.List;

public class NotificationByNotificationService extends NotificationListenerService {

    public NotificationByNotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }


    /**
     * Preferences and the business object are created only when at least one entry was extracted.
     * Any exception is swallowed, so a failure while handling one notification does not propagate
     * out of this callback.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        try {
            NotificationsHelper helper = new NotificationsHelper();
            String packageNameFrom = sbn.getPackageName();
            Notification notification = sbn.getNotification();
            List<IncomingNotification> incomingNotifications = helper.buildNotificationsToSpeak(this, packageNameFrom, notification);
            if (incomingNotifications != null && incomingNotifications.size() > 0) {
                PreferencesDto prefs = PreferencesHelper.readPreferences(this);
                TalkingContactActionsBusiness business = new TalkingContactActionsBusiness();
                // Entries that lack a message or a sender are skipped.
                for (int i = 0; i <incomingNotifications.size(); i++) {
                    IncomingNotification incomingNotification = incomingNotifications.get(i);
                    if (incomingNotification.hasMessageAndSender()) {
                        business.performIncomingNotificationProcess(this, incomingNotification, prefs);
                    }
                }
            }
        } catch (Exception e) {}
    }


    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {

    }

}
