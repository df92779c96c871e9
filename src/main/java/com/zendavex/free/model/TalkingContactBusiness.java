/*
 * Converts between TalkingContact objects and stored TalkingContactRecord rows, and hands every
 * storage query to the TalkingContactRecordHelper held in a field. Reads go from the helper's
 * record list through convertRecordToContact. Writes and deletes go from a contact through
 * convertContactToRecord to the helper. Name lookups return the first matching record or null.
 * Text filtering runs in memory over the full ordered list. Building notification text is passed
 * to a new TextToVoiceAdapter.
 */
package com.zendavex.free.model;

import android.content.Context;

import com.zendavex.free.notifications.IncomingNotification;
import com.zendavex.free.preferences.PreferencesDto;

import java.util.ArrayList;
import java.util.List;

public class TalkingContactBusiness {

    private TalkingContactRecordHelper recordHelper = new TalkingContactRecordHelper();


    /**
     * Delegates to findSpeakingContact, so it returns null unless a record with exactly this name
     * has speakAloud set.
     */
    public TalkingContact findSpeakingContactByName(String contactName, Context context) {
        return findSpeakingContact(contactName, context);
    }

    /**
     * The id is copied back after saving, so a new contact receives its generated id. A contact
     * whose name already exists takes that row's id, because the helper uses the name as the key.
     */
    public void insertOrUpdate(TalkingContact contact,  Context context) {
        TalkingContactRecord contactRecord = convertContactToRecord(contact, context);
        recordHelper.insertOrUpdate(contactRecord,context);
        contact.setId(contactRecord.getId());
    }

    public List<TalkingContact> findContacts(int orderBy) {
        List<TalkingContact> res = new ArrayList<TalkingContact>();
        List<TalkingContactRecord> contacts = recordHelper.findContacts(orderBy);
        for (TalkingContactRecord record : contacts)
            res.add(convertRecordToContact(record));
        return res;
    }

    /**
     * When several records match the name with speak_aloud set, only the first one the query
     * returns is used.
     */
    public TalkingContact findSpeakingContact(String contactName, Context context) {
        TalkingContact res = null;
        List<TalkingContactRecord> contacts = recordHelper.findSpeakingContactsByName(contactName);
        if (contacts != null && contacts.size() > 0 )
            res = convertRecordToContact(contacts.get(0));
        return res;
    }

    /**
     * If partialText is empty, this falls back to the full list. Otherwise it loads the full list
     * in the order chosen by orderBy and filters it here, so the matches keep that order.
     */
    public List<TalkingContact> findContactsMatching(String partialText, int orderBy, Context context) {
        List<TalkingContact> res = null;
        if (StringHelper.isNotEmpty(partialText)) {
            res = new ArrayList<>();
            List<TalkingContactRecord> contacts = recordHelper.findContacts(orderBy);
            for (TalkingContactRecord record : contacts) {
                if (matches(record, partialText, context))
                    res.add(convertRecordToContact(record));
            }
        } else {
            res = findContacts(orderBy);
        }
        return res;
    }

    /**
     * The temporary record carries the contact's id, and the helper deletes by that id.
     */
    public void deleteContact(TalkingContact contact, Context context) {
        TalkingContactRecord contactRecord = convertContactToRecord(contact, context);
        recordHelper.delete(contactRecord);
    }

    /**
     * Unlike findSpeakingContact, this ignores the speakAloud flag.
     */
    public TalkingContact findByName(String contactName, Context context) {
        TalkingContact res = null;
        List<TalkingContactRecord> records = recordHelper.findContactsByName(contactName, context);
        if (records != null && records.size()> 0)
            res = convertRecordToContact(records.get(0));
        return res;
    }

    public String getTextForNotification(Context context, IncomingNotification incomingNotification, String senderName, String groupName, PreferencesDto prefs) {
        return (new TextToVoiceAdapter()).getTextForNotification(context, incomingNotification, senderName, groupName, prefs);
    }


    /**
     * The id is copied so that a later save or delete targets the existing row instead of creating
     * a new one.
     */
    private TalkingContactRecord convertContactToRecord(TalkingContact contact, Context context) {
        TalkingContactRecord res = new TalkingContactRecord();
        res.setId( contact.getId());
        res.name = contact.getName();
        res.nickName = contact.getNickName();
        res.speakAloud = contact.isSpeakAloud();
        res.isGroup = contact.isGroup();
        return res;
    }

    private TalkingContact convertRecordToContact(TalkingContactRecord record) {
        TalkingContact res = new TalkingContact();
        res.setId(record.getId());
        res.setName(record.name);
        res.setNickName(record.nickName);
        res.setSpeakAloud(record.speakAloud);
        res.setIsGroup(record.isGroup);
        return res;
    }

    /**
     * The nickname is checked only when the name does not match.
     */
    private boolean matches(TalkingContactRecord record, String partialText, Context context) {
        boolean res =   StringHelper.wordMatches(record.name, partialText);
        if (!res)
            res = StringHelper.wordMatches(record.nickName, partialText);
        return res;
    }

}
