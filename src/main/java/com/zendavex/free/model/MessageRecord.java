package com.zendavex.free.model;

import com.orm.SugarRecord;

/**
 * messageDate holds epoch milliseconds and maps to the message_date column used for ordering.
 */
public class MessageRecord  extends SugarRecord {
    //fields are automatically mapped to columns by the ORM mapper
    public String sender;
    public String message;
    public long messageDate;
    public boolean isGroup;
    public String senderGroup;
}
