/*
 * Plain mutable bean for one stored message: sender, text, group name, an isGroup flag and a
 * date4j DateTime, with no checks or logic.
 */
package com.zendavex.free.model;

import hirondelle.date4j.DateTime;

/**
 * One stored notification message, as listed on the chat screen.
 */
public class Message {

    private String sender;
    private String group;
    /**
     * Kept apart from group and set through setIsGroup, so nothing here ties it to the group
     * field: a Message can carry a group name with this false.
     */
    private boolean isGroup;
    private String message;
    private DateTime date;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }
}
