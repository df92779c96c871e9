/*
 * A contact row stored through Sugar ORM, holding a name, a nickname and the speak-aloud and group
 * flags.
 */
package com.zendavex.free.model;

import com.orm.SugarRecord;

public class TalkingContactRecord extends SugarRecord {

    String name;
    String nickName;
    boolean speakAloud;
    boolean isGroup;

}
