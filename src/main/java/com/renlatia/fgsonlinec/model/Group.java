/*
 * Holds one group record as a plain bean for Firestore's object mapping, which works through the
 * empty constructor and public accessors. @Keep stops code shrinking from removing or renaming
 * members that are reached only by reflection. The full constructor fills every string field but
 * leaves the timestamp null so the server can supply it on write. Only createdById, tag1, tag2 and
 * timestamp have setters.
 */
package com.renlatia.fgsonlinec.model;

import androidx.annotation.Keep;

import app.groups.IdentifiedItem;

import com.google.firebase.Timestamp;

import java.io.Serializable;

import com.google.firebase.firestore.ServerTimestamp;

@Keep
public class Group extends IdentifiedItem implements Serializable {

    /**
     * Firestore needs this empty constructor to create an instance before filling it from a
     * document, so removing it breaks reads into this class.
     */
    public Group() {
    }

    /**
     * Takes the fifteen string fields in declared order; since all are strings, swapping two
     * arguments still compiles but stores values in the wrong fields.
     */
    public Group(String name, String description, String createdByEmail, String createdById, String groupCode, String groupCodeRw, String groupCodePrefix, String createdOrInvited, String status, String tag1, String tag2, String tag3, String tag4, String tag5, String tag6) {
        this.name = name;
        this.description = description;
        this.createdByEmail = createdByEmail;
        this.createdById = createdById;
        this.groupCode = groupCode;
        this.groupCodeRw = groupCodeRw;
        this.groupCodePrefix = groupCodePrefix;
        this.createdOrInvited = createdOrInvited;
        this.status = status;
        this.tag1 = tag1;
        this.tag2 = tag2;
        this.tag3 = tag3;
        this.tag4 = tag4;
        this.tag5 = tag5;
        this.tag6 = tag6;
    }
    @ServerTimestamp
    private Timestamp timestamp;
    private String name;
    private String description;
    private String createdByEmail;
    private String createdById;
    private String groupCode;
    private String groupCodeRw;
    private String groupCodePrefix;
    private String createdOrInvited;
    private String status;

    /**
     * Six tag slots; within this class only tag1 and tag2 have setters, so tag3 to tag6 are set
     * only through the constructor.
     */
    private String tag1;
    private String tag2;
    private String tag3;
    private String tag4;
    private String tag5;
    private String tag6;


    public String getCreatedByEmail() {
        return this.createdByEmail;
    }

    public String getCreatedById() {
        return this.createdById;
    }

    public String getCreatedOrInvited() {
        return this.createdOrInvited;
    }

    public String getDescription() {
        return this.description;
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

    public String getName() {
        return this.name;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTag1() {
        return this.tag1;
    }

    public String getTag2() {
        return this.tag2;
    }

    public String getTag3() {
        return this.tag3;
    }

    public String getTag4() {
        return this.tag4;
    }

    public String getTag5() {
        return this.tag5;
    }

    public String getTag6() {
        return this.tag6;
    }

    public Timestamp getTimestamp() {
        return this.timestamp;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    /**
     * A non-null value set here is written as is instead of the server time.
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }
}
