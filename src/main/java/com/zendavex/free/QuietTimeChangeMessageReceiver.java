package com.zendavex.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendavex.free.model.AlarmBusiness;

/**
 * Forwards broadcasts whose action is AlarmBusiness.ACTION_QUIET_TIME_CHANGES to at most one
 * listener; other actions are ignored.
 */
public class QuietTimeChangeMessageReceiver extends BroadcastReceiver {

    public interface QuietTimeChangesListener {
        void onQuietTimeChange();
    }

    /**
     * A later setMessageListener call replaces this listener, and null turns delivery off.
     */
    private QuietTimeChangesListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(AlarmBusiness.ACTION_QUIET_TIME_CHANGES)) {
            if (listener != null) {
                listener.onQuietTimeChange();
            }
        }

    }

    public void setMessageListener(QuietTimeChangesListener listener) {
        this.listener = listener;
    }
}
