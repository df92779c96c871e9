/*
 * Instance and static entry points that pass straight to NotificationListenerServiceHelper, to
 * check whether notifications are being processed or to open the settings screen for granting
 * access.
 */
package com.zendavex.free.notifications;

import android.content.Context;

public class NotificationsServicesProxyHelper {
	
	public boolean areIncomingNotificationsActive(Context context) {
		return NotificationListenerServiceHelper.isProcessingNotifications(context);
	}

	public void launchAllowNotificationSettings(Context context) {
		NotificationListenerServiceHelper.startSettings(context);
	}
	
	public static boolean NotificationListenerIsProcessing(Context context) {
		return NotificationListenerServiceHelper.isProcessingNotifications(context); 
	}

}
