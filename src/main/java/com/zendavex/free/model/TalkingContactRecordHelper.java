/*
 * Wraps Sugar ORM queries on TalkingContactRecord: ordered listing, lookups by name with or
 * without the speak-aloud flag, an upsert keyed on name, and a delete by id.
 */
package com.zendavex.free.model;

import android.content.Context;

import java.util.List;

public class TalkingContactRecordHelper {


    /**
     * The name acts as the key. If a row with the same name exists, its id is reused so save()
     * updates that row instead of adding a duplicate. Only the first match is considered.
     */
    public void insertOrUpdate(TalkingContactRecord contactRecord, Context context) {
        List<TalkingContactRecord> contacts = findContactsByName(contactRecord.name, context);
        TalkingContactRecord duplicated = null;
        if (contacts != null && contacts.size() > 0 )
            duplicated = contacts.get(0);
        if (duplicated != null )  //Already exists
            contactRecord.setId(duplicated.getId());
        contactRecord.save();
    }

    public List<TalkingContactRecord> findContacts(int orderBy) {
        String orderByClause = null;
        // Any value other than OrderByNameAsc, such as OrderByType (1), sorts groups before single
        // contacts and then by name, ignoring case.
        if (orderBy == TalkingContactsOrderHelper.OrderByNameAsc)
            orderByClause = "name COLLATE NOCASE ASC";
        else
            orderByClause = "IS_GROUP DESC, name COLLATE NOCASE ASC";

        return TalkingContactRecord.find(TalkingContactRecord.class, null, null,null, orderByClause, null);
    }

    public List<TalkingContactRecord> findSpeakingContactsByName(String contactName) {
        String whereClause = "speak_aloud = ? and name = ?";
        // Where arguments are passed as strings, so the flag is compared against "1".
        String speakAloudVal = "1";
        return TalkingContactRecord.find(TalkingContactRecord.class, whereClause, speakAloudVal, contactName);
    }

    public List<TalkingContactRecord> findContactsByName(String contactName, Context context) {
        String whereClause = "name = ? ";
        return TalkingContactRecord.find(TalkingContactRecord.class, whereClause, contactName);
    }


    /**
     * The row is looked up by the record's own id. delete() is then called whether or not a row
     * was found.
     */
    public void delete(TalkingContactRecord contactRecord) {
        TalkingContactRecord existing = TalkingContactRecord.findById(TalkingContactRecord.class, contactRecord.getId());
        if (existing != null)
            contactRecord.setId(existing.getId());
        contactRecord.delete();
    }
}
