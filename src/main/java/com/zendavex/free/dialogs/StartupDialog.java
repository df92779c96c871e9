/*
 * Shows a prompt to enable notifications only when the helper reports that incoming notifications
 * are not active. The dialog's single button passes the same context to the helper's settings
 * launcher, so the helper instance is shared by the check and the click handler.
 */
package com.zendavex.free.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zendavex.free.R;
import com.zendavex.free.notifications.NotificationsServicesProxyHelper;

public class StartupDialog {

	public void show(final Context context) {

		final NotificationsServicesProxyHelper notificationServicesProxyHelper = new NotificationsServicesProxyHelper();
		boolean areIncomingNotificationsActive = notificationServicesProxyHelper.areIncomingNotificationsActive(context);
		if (areIncomingNotificationsActive == false) {

	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	        // Not cancelable, so back press or an outside tap cannot dismiss it; with no negative
	        // button, the positive button is the only way out.
	        alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setTitle(R.string.Allow_notifications_title);
			alertDialogBuilder.setMessage(R.string.Allow_notifications_message);
			alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					notificationServicesProxyHelper.launchAllowNotificationSettings(context);
				}
			});
			alertDialogBuilder.show();
		}
	}
	
}
