/*
 * Maps between Group objects and GroupRecord rows and hands each request to GroupRecordHelper,
 * carrying only the id and name across. Inserts skip names already stored, listings are sorted by
 * name, and a search keeps records whose name passes StringHelper.wordMatches. deleteAllGroups and
 * deleteGroup swallow any exception; inserts and finds let exceptions through.
 */
package com.zendavex.free.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GroupBusiness {
    private GroupRecordHelper recordHelper = new GroupRecordHelper();

    public void insertIfNotExist(Group group, Context context){
        GroupRecord record = convertGroupToRecord(group, context);
        // Whether the row is new is decided by the helper's exact name check.
        recordHelper.insertIfNotExist(record, context);
    }

    public List<Group> findGroups(){
        List<Group> groups = new ArrayList<>();
        List<GroupRecord> records = recordHelper.findGroups();

        for(GroupRecord record: records){
            groups.add(convertRecordToGroup(record));
        }

        return groups;
    }

    public List<Group> findGroupsMatching(String groupNameToMatch, Context context) {
        List<Group> groups;

        // A match that isNotEmpty rejects returns every group instead of filtering.
        if(StringHelper.isNotEmpty(groupNameToMatch)) {
            groups = new ArrayList<>();
            List<GroupRecord> records = recordHelper.findGroups();

            // Filtering happens in memory over the full sorted list, so the result keeps the name
            // order.
            for (GroupRecord record : records) {
                if(matches(record, groupNameToMatch, context)){
                    groups.add(convertRecordToGroup(record));
                }
            }
        } else {
            groups = findGroups();
        }

        return groups;
    }

    public void deleteAllGroups() {
        try {
            recordHelper.deleteAll();
        } catch (Exception e){
            // fail silently
        }
    }

    public void deleteGroup(Group group, Context context){
        try {
            // Only the id of this built record matters; the helper reloads the stored row by that
            // id before deleting it.
            GroupRecord groupRecord = convertGroupToRecord(group, context);
            recordHelper.delete(groupRecord);
        } catch (Exception e){
            // fail silently
        }
    }

    private GroupRecord convertGroupToRecord(Group group, Context context){
        GroupRecord gr = new GroupRecord();
        gr.name = group.getName();
        gr.setId(group.getId());
        return gr;
    }

    private Group convertRecordToGroup(GroupRecord groupRecord) {
        Group g = new Group();
        g.setId(groupRecord.getId());
        g.setName(groupRecord.name);
        return g;
    }

    private boolean matches(GroupRecord record, String groupNameToMatch, Context context) {
        boolean isMatch = false;

        if(StringHelper.wordMatches(record.name, groupNameToMatch)){
            isMatch = true;
        }

        return isMatch;
    }
}
