package com.zendavex.free.seechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendavex.free.model.TalkingContactActionsBusiness;

/**
 * BroadcastReceiver that refreshes the list of messages when it is notified that a new message
 * has come.
 */
public class MessageReceiver extends BroadcastReceiver {
    /**
     * Holds one listener; setting a new one replaces the previous one.
     */
    private IncomingMessageListener listener;

    public interface IncomingMessageListener {

        /**
         * This method contains the logic to be executed by the respective fragment
         * when it is notified onNewMessage
         */
        void onNewMessage();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must match the "NEW_WHATSAPP" filter used by FragmentSeeChat when it
        // registers this receiver.
        if (intent.getAction().equals(TalkingContactActionsBusiness.ACTION_NEW_WHATSAPP)) {
            if (listener != null) {
                listener.onNewMessage();
            }
        }
    }

    /**
     * Passing null stops notifications without unregistering the receiver.
     */
    public void setMessageListener(IncomingMessageListener listener) {
        this.listener = listener;
    }
}
