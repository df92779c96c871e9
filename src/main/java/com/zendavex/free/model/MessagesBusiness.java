/*
 * Keeps a capped history of messages in the database through MessageRecordHelper, converting
 * between Message and MessageRecord with dates stored as epoch milliseconds. insert adds rows
 * until the count reaches MAX_NUMBER_OF_MESSAGES, and from then on overwrites the oldest row.
 * Searches load every row newest first and keep those whose sender, group name (group messages
 * only) or text passes StringHelper.wordMatches.
 */
package com.zendavex.free.model;

import android.content.Context;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MessagesBusiness {
    /**
     * Cap on stored rows; insert compares the current count against it.
     */
    private final int MAX_NUMBER_OF_MESSAGES = 100;
    private MessageRecordHelper messageRecordHelper ;
    /**
     * Default zone captured at construction and used in both conversions, so stored milliseconds
     * map back to the same local time within one instance.
     */
    private TimeZone timezone;

    public MessagesBusiness(){
        messageRecordHelper = new MessageRecordHelper();
        timezone = TimeZone.getDefault();
    }

    public ArrayList<Message> findMessagesMatching(String match, Context context) {
        ArrayList<Message> messages;

        // A match that isNotEmpty rejects returns all messages, newest first.
        if(StringHelper.isNotEmpty(match)) {
            messages = new ArrayList<>();
            List<MessageRecord> records = messageRecordHelper.findMessages();

            for (MessageRecord record : records) {
                if(matches(record, match, context)){
                    messages.add(convertRecordToMessage(record));
                }
            }
        } else {
            messages = findMessages();
        }

        return messages;
    }

    private ArrayList<Message> findMessages() {
        ArrayList<Message> messages = new ArrayList<>();
        List<MessageRecord> records = messageRecordHelper.findMessages();
        for (int i = 0; i < records.size(); i++) {
            messages.add(convertRecordToMessage(records.get(i)));
        }
        return messages;
    }

    public long countMessages(){
        return messageRecordHelper.countMessages();
    }

    public void deleteAllMessages(){
        messageRecordHelper.deleteAll();
    }

    /**
     * If the limit of records is not reached, puts a new record in the database.
     * Otherwise overwrites the oldest record in the database with the message.
     * @param message Message to save
     */
    public void insert(Message message){
        try {
            MessageRecord messageRecord = convertMessageToRecord(message);

            // insert message date in database, if limit is not reached
            if (countMessages() < MAX_NUMBER_OF_MESSAGES) {
                messageRecordHelper.insert(messageRecord);
            } else { // recycle oldest record
                MessageRecord oldestRecord = messageRecordHelper.findOldestMessage();
                if(oldestRecord != null){
                    // Overwriting the fields of the loaded record reuses the old row's id rather
                    // than building a new record.
                    oldestRecord.messageDate = message.getDate().getMilliseconds(timezone);
                    oldestRecord.message = message.getMessage();
                    oldestRecord.isGroup = message.isGroup();
                    oldestRecord.senderGroup = message.getGroup();
                    oldestRecord.sender = message.getSender();
                    messageRecordHelper.update(oldestRecord);
                }
            }
        } catch (Exception e) {
            // fail silently
        }
    }

    private MessageRecord convertMessageToRecord(Message message) {
        MessageRecord mRecord = new MessageRecord();
        mRecord.sender = message.getSender();
        mRecord.message = message.getMessage();
        mRecord.senderGroup = message.getGroup();
        mRecord.isGroup = message.isGroup();
        mRecord.messageDate = message.getDate().getMilliseconds(timezone);
        return mRecord;
    }

    private Message convertRecordToMessage(MessageRecord messageRecord) {
        Message message = new Message();

        message.setSender(messageRecord.sender);
        message.setGroup(messageRecord.senderGroup);
        message.setIsGroup(messageRecord.isGroup);
        message.setMessage(messageRecord.message);
        // forInstant turns the stored milliseconds back into a date in the captured zone.
        message.setDate(DateTime.forInstant(messageRecord.messageDate,this.timezone));

        return message;
    }

    private boolean matches(MessageRecord record, String match, Context context) {
        boolean isMatch = false;
        // Checks run in order and the first hit ends the search; senderGroup is only consulted
        // when isGroup is true.
        if(StringHelper.wordMatches(record.sender, match)){
            isMatch = true;
        } else if(record.isGroup && StringHelper.wordMatches(record.senderGroup,match)){
            isMatch = true;
        } else if(StringHelper.wordMatches(record.message,match)){
            isMatch = true;
        }
        return isMatch;
    }
}
