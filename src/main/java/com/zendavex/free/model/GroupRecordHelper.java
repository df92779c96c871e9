/*
 * Runs Sugar ORM queries on the GroupRecord table: insert when the name is new, list all sorted by
 * name, and delete one by id or all.
 */
package com.zendavex.free.model;

import android.content.Context;

import java.util.List;

public class GroupRecordHelper {
    public void insertIfNotExist(GroupRecord groupRecord, Context context){
        List<GroupRecord> existingRecords = findGroupsByName(groupRecord.name,context);
        // A null result from the lookup is treated as no match, so the record is saved.
        if(existingRecords == null || existingRecords.isEmpty()){
            groupRecord.save();
        }
    }

    public List<GroupRecord> findGroups(){
        return GroupRecord.find(GroupRecord.class, null,null,null,"name COLLATE NOCASE ASC",null);
    }

    public void deleteAll(){
        GroupRecord.deleteAll(GroupRecord.class);
    }

    public void delete(GroupRecord groupRecord){
        // Deletes the freshly loaded row, so an id with no row deletes nothing.
        GroupRecord existingRecord = GroupRecord.findById(GroupRecord.class,groupRecord.getId());
        if(existingRecord != null){
            existingRecord.delete();
        }
    }

    private List<GroupRecord> findGroupsByName(String name, Context context){
        return GroupRecord.find(GroupRecord.class, "name = ? ", name);
    }
}
