/*
 * Mutable holder filled field by field while a notification is parsed. Its two checks tell whether
 * the result is worth handling and whether it belongs to a group.
 */
package com.zendavex.free.notifications;

import com.zendavex.free.model.StringHelper;

/**
 * One message parsed from a notification: its sender, its group when it came from one, and the
 * notification's time.
 */
public class IncomingNotification {

    private String sender;
    private String message;
    private String group;
    /**
     * Primitive long, so it reads 0 until setNotificationTime is called.
     */
    private long notificationTime;

    /**
     * Sender and message must both be non-null and non-empty; a sender with an empty message gives
     * false.
     */
    public boolean hasMessageAndSender() {
        return StringHelper.isNotEmpty(message) && StringHelper.isNotEmpty(sender);
    }

    /**
     * An empty group string counts as no group, the same as null.
     */
    public boolean isGroupNotification() {
        return StringHelper.isNotEmpty(group);
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public long getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
    }
}
