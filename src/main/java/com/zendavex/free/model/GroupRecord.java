package com.zendavex.free.model;

import com.orm.SugarRecord;

/**
 * Stored by Sugar ORM. The name column drives lookups, sorting and duplicate checks.
 */
public class GroupRecord extends SugarRecord {
    //fields are automatically mapped to columns by the ORM mapper
    String name;
}
