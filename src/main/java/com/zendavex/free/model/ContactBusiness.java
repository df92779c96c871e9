/*
 * Maps between Contact objects and their ContactRecord rows and hands each request to
 * ContactRecordHelper. Only the id and name cross between the two types. Inserts skip names
 * already stored, listings come back sorted by name, and a search keeps records whose name passes
 * StringHelper.wordMatches. The two delete methods swallow any exception; the find methods do not.
 */
package com.zendavex.free.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ContactBusiness {
    private ContactRecordHelper recordHelper = new ContactRecordHelper();

    public void insertIfNotExist(Contact contact, Context context){
        ContactRecord record = convertContactToRecord(contact, context);
        recordHelper.insertIfNotExist(record, context);
    }

    public List<Contact> findContacts(){
        List<Contact> contacts = new ArrayList<>();
        List<ContactRecord> records = recordHelper.findContacts();

        // Order follows the helper's case-insensitive name sort.
        for(ContactRecord record: records){
            contacts.add(convertRecordToContact(record));
        }

        return contacts;
    }

    public List<Contact> findContactsMatching(String match, Context context) {
        List<Contact> contacts;

        // A match that isNotEmpty rejects returns the full, unfiltered list.
        if(StringHelper.isNotEmpty(match)) {
            contacts = new ArrayList<>();
            List<ContactRecord> records = recordHelper.findContacts();

            for (ContactRecord record : records) {
                // Records are filtered in memory after loading every row.
                if(matches(record, match, context)){
                    contacts.add(convertRecordToContact(record));
                }
            }
        } else {
            contacts = findContacts();
        }

        return contacts;
    }

    public void deleteAllContacts() {
        try {
            recordHelper.deleteAll();
        } catch (Exception e){
            // fail silently
        }
    }

    public void deleteContact(Contact contact, Context context){
        try {
            // The built record serves only to carry the id; the helper looks up the stored row by
            // that id and deletes it.
            ContactRecord contactRecord = convertContactToRecord(contact, context);
            recordHelper.delete(contactRecord);
        } catch (Exception e){
            // fail silently
        }
    }

    private ContactRecord convertContactToRecord(Contact contact, Context context){
        ContactRecord cr = new ContactRecord();
        cr.name = contact.getName();
        cr.setId(contact.getId());
        return cr;
    }

    private Contact convertRecordToContact(ContactRecord contactRecord) {
        Contact c = new Contact();
        c.setId(contactRecord.getId());
        c.setName(contactRecord.name);
        return c;
    }

    private boolean matches(ContactRecord record, String match, Context context) {
        boolean isMatch = false;

        if(StringHelper.wordMatches(record.name, match)){
            isMatch = true;
        }

        return isMatch;
    }
}
