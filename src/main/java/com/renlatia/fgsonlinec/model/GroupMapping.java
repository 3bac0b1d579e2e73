/*
 * Links a group id to a teacher id and carries the group's three code fields and a status, as a
 * Firestore bean kept from shrinking by @Keep. Unlike Group it has no server timestamp, is not
 * Serializable and has no setters, so within this class values are set only through the
 * eight-argument constructor.
 */
package com.renlatia.fgsonlinec.model;

import androidx.annotation.Keep;

import app.groups.IdentifiedItem;

@Keep
public class GroupMapping extends IdentifiedItem {
    /**
     * Empty constructor that Firestore uses to instantiate the class when reading a document.
     */
    public GroupMapping() {
    }

    /**
     * All arguments are strings in field order, so mixing up groupCode, groupCodeRw and
     * groupCodePrefix compiles without warning.
     */
    public GroupMapping(String groupId, String teacherId, String groupCode, String groupCodeRw, String groupCodePrefix, String status, String extra1, String extra2) {
        this.groupId = groupId;
        this.teacherId = teacherId;
        this.groupCode = groupCode;
        this.groupCodeRw = groupCodeRw;
        this.groupCodePrefix = groupCodePrefix;
        this.status = status;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }
    private String groupId;
    private String teacherId;
    private String groupCode;
    private String groupCodeRw;
    private String groupCodePrefix;
    private String status;
    private String extra1;
    private String extra2;

    public String getExtra1() {
        return this.extra1;
    }

    public String getExtra2() {
        return this.extra2;
    }

    public String getGroupCode() {
        return this.groupCode;
    }

    public String getGroupCodePrefix() {
        return this.groupCodePrefix;
    }

    public String getGroupCodeRw() {
        return this.groupCodeRw;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTeacherId() {
        return this.teacherId;
    }
}
