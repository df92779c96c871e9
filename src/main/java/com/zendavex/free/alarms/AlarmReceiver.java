package com.zendavex.free.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendavex.free.model.AlarmBusiness;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//open quiet time => beginQuietTime = true 
		//end quiet time => beginQuietTime = false
		if ("com.talkingMessenger.free.alarms.START_QUIET_TIME".equals(intent.getAction()) || "com.talkingMessenger.free.alarms.END_QUIET_TIME".equals(intent.getAction())){
			boolean beginQuietTime = "com.talkingMessenger.free.alarms.START_QUIET_TIME".equals(intent.getAction());
		    AlarmBusiness alarmBusiness = new AlarmBusiness();
		    alarmBusiness.PerformQuietTimeAlarmActions(context, beginQuietTime);
		}
	     
	}

}
