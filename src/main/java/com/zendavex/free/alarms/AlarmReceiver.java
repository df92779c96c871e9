/*
 * Handles the quiet time alarm broadcasts. A start or end action is passed to AlarmBusiness with a
 * flag saying which one fired, and any other action is ignored.
 */
package com.zendavex.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendavex.free.model.AlarmBusiness;
import com.zendavex.free.model.QuietTimeAlarm;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//open quiet time => beginQuietTime = true 
		//end quiet time => beginQuietTime = false
		if (QuietTimeAlarm.START_QUIET_TIME_ACTION.equals(intent.getAction()) || QuietTimeAlarm.END_QUIET_TIME_ACTION.equals(intent.getAction())){
			// True for the start action and false for the end action.
			boolean beginQuietTime = QuietTimeAlarm.START_QUIET_TIME_ACTION.equals(intent.getAction());
		    AlarmBusiness alarmBusiness = new AlarmBusiness();
		    alarmBusiness.PerformQuietTimeAlarmActions(context, beginQuietTime);
		}
	     
	}

}
