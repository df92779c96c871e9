/*
 * Runs Sugar ORM queries on the ContactRecord table: insert when the name is new, list all, and
 * delete one by id or all.
 */
package com.zendavex.free.model;

import android.content.Context;

import java.util.List;

public class ContactRecordHelper {
    public void insertIfNotExist(ContactRecord contactRecord, Context context){
        List<ContactRecord> existingRecords = findContactsByName(contactRecord.name,context);
        // The name check uses SQL "=", so with SQLite's default comparison "Ann" and "ann" count
        // as different names.
        if(existingRecords == null || existingRecords.isEmpty()){
            contactRecord.save();
        }
    }

    public List<ContactRecord> findContacts(){
        // COLLATE NOCASE sorts names ignoring ASCII case.
        return ContactRecord.find(ContactRecord.class, null,null,null,"name COLLATE NOCASE ASC",null);
    }

    public void deleteAll(){
        ContactRecord.deleteAll(ContactRecord.class);
    }

    public void delete(ContactRecord contactRecord){
        ContactRecord existingRecord = ContactRecord.findById(ContactRecord.class,contactRecord.getId());
        // An id with no stored row deletes nothing.
        if(existingRecord != null){
            existingRecord.delete();
        }
    }

    private List<ContactRecord> findContactsByName(String name, Context context){
        return ContactRecord.find(ContactRecord.class, "name = ? ", name);
    }
}
