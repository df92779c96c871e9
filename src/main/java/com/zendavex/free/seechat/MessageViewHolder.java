/*
 * Stores references to four TextViews for one chat message (sender, date, message text and group),
 * each with a plain getter and setter and no other logic.
 */
package com.zendavex.free.seechat;

import android.widget.TextView;

public class MessageViewHolder {
	
	private TextView senderView;	
	private TextView dateView;
	private TextView messageView;
	private TextView groupView;
	
	public TextView getSenderView() {
		return senderView;
	}
	public void setSenderView(TextView senderView) {
		this.senderView = senderView;
	}
	public TextView getDateView() {
		return dateView;
	}
	public void setDateView(TextView dateView) {
		this.dateView = dateView;
	}
	public TextView getMessageView() {
		return messageView;
	}
	public void setMessageView(TextView messageView) {
		this.messageView = messageView;
	}
	public TextView getGroupView() {
		return groupView;
	}
	public void setGroupView(TextView groupView) {
		this.groupView = groupView;
	}
	
	
}
