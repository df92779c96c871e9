/*
 * Mutable record with no logic beyond checking that both message and sender are non-empty.
 * notificationTime is a primitive long, so it reads 0 until set.
 */
package com.zendavex.free.model;

/**
 * Sender, message and time of the last notification handled, read back to skip lines already
 * spoken.
 */
public class LastSpokenNotificationMark {

    private String sender;
    private String message;
    private long notificationTime;

    /**
     * Same null-or-empty test as IncomingNotification.hasMessageAndSender; a mark with a sender
     * but an empty message gives false.
     */
    public boolean hasMessageAndSender() {
        return StringHelper.isNotEmpty(message) && StringHelper.isNotEmpty(sender);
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

    public long getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(long notificationTime) {
        this.notificationTime = notificationTime;
    }
}
