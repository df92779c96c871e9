/*
 * Limits how often an interstitial ad appears by keeping the next allowed show time, in epoch
 * milliseconds, under one key in private shared preferences. setContext must be called before the
 * check. Otherwise reads and writes fail silently and a stored time of zero is assumed.
 */
package com.zendavex.free.adds;

import android.content.Context;
import android.content.SharedPreferences;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

public class AdsManager {
	private static final int NUM_DAYS_TO_NEXT_ADD = 4;
	private static final String PREFS_NAME = "TalkingMessengerPrefs";
	private static final String NEXT_TIME_TO_SHOW_ADD = "nextTimeToShowAdd";
	private Context context;
	private boolean hasAdds = true;
	
	public boolean readAndUpdateNextTimeToShowInsterstitialAdd(){
		boolean show = false;
		boolean save = false;
		DateTime savedDate = null;
		
		try{
		    TimeZone tz = TimeZone.getDefault();
		    long lngNextTimeToShowAdd = readNextTimeToShowAdd();
		    // Zero means nothing is stored yet: the first call records the current time and
		    // returns false, so the ad first appears on a later call. Once the stored time has
		    // passed, the call returns true and moves the next time four days ahead. For example,
		    // a showing on day 10 makes day 14 the next earliest.
		    if (lngNextTimeToShowAdd != 0){			    
		    	savedDate = DateTime.forInstant(lngNextTimeToShowAdd, tz);
			    if (savedDate.isInThePast(tz))
			    {
			    	savedDate = DateTime.now(tz);
			    	savedDate = savedDate.plusDays(NUM_DAYS_TO_NEXT_ADD);
			    	show = true;
			    	save = true;
			    }
		    } else {
		    	savedDate = DateTime.now(tz);
		    	show = false;
		    	save = true;
		    }
		    if (save){
		    	storeNextTimeToShowAdd(savedDate.getMilliseconds(tz));
		    }
		}catch (Exception e){
		}
		return show;
	}

		private void storeNextTimeToShowAdd(long nextTimeToShowAdd) {
	    try{	
	    	SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putLong(NEXT_TIME_TO_SHOW_ADD, nextTimeToShowAdd);
	        editor.commit();
	    }catch (Exception e){
	    }
	}

		private long readNextTimeToShowAdd(){
			long nextTimeToShowAdd =  0L;
			try{
				SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				nextTimeToShowAdd = settings.getLong(NEXT_TIME_TO_SHOW_ADD,0L);	
			}
			catch (Exception e){
			}		
			return nextTimeToShowAdd;
		}	 
	

	public void setContext(Context ctx) {
		this.context = ctx;
		
	}
	public boolean hasAdds() {
		return hasAdds;
	}	
}
