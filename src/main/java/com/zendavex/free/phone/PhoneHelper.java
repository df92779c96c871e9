/*
 * Reports whether telephony shows any non-idle call state; a missing service or any thrown
 * exception yields false.
 */
package com.zendavex.free.phone;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneHelper {
	
	public boolean isInAPhoneCall(Context context) {
		boolean inAPhoneCall = false;
		try {
			TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);			
			// Ringing counts as well as off-hook, since only the idle state is excluded.
			if (telephoneManager != null && telephoneManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
				inAPhoneCall = true;
			}			
		} catch (Exception e) {
		}
				
		return inAPhoneCall;
	}
}
