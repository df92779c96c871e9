/*
 * Gives Sugar ORM access to the MessageRecord table: count, save, list newest first, fetch the
 * oldest row, and delete all.
 */
package com.zendavex.free.model;

import java.util.List;

public class MessageRecordHelper {
    public long countMessages(){
        // Returns -1 when counting fails; MessagesBusiness then sees room below its cap and
        // inserts a new row.
        long count = -1L;
        try{
            count = MessageRecord.count(MessageRecord.class,null,null);
        } catch (Exception e) {
            // fail silently
        }
        return count;
    }

    public void insert(MessageRecord messageRecord){
        messageRecord.save();
    }

    public void update(MessageRecord messageRecord){
        messageRecord.save();
    }

    public List<MessageRecord> findMessages(){
        // Sorts on message_date, the column for the messageDate field.
        return MessageRecord.find(MessageRecord.class, null,null,null,"message_date DESC",null);
    }

    public MessageRecord findOldestMessage(){
        MessageRecord messageRecord = null;

        // The limit "1" returns at most one row; an empty table yields null.
        List<MessageRecord> list = MessageRecord.find(MessageRecord.class, null,null,null,"message_date ASC","1");
        if(list != null && list.size() > 0){
            messageRecord = list.get(0);
        }

        return messageRecord;
    }

    public void deleteAll() {
        try {
            MessageRecord.deleteAll(MessageRecord.class);
        } catch (Exception e){
            // fail silently
        }
    }
}
