/*
 * Holds one member record as a Firestore bean: the empty constructor lets Firestore create
 * instances, @Keep protects reflected members from shrinking, and Serializable allows Java
 * serialization of the object. Every field has a setter, so a member can be loaded and then edited
 * field by field before being written back. The timestamp is left to the server unless set
 * explicitly.
 */
package com.renlatia.fgsonlinec.model;

import androidx.annotation.Keep;

import app.groups.IdentifiedItem;

import com.google.firebase.Timestamp;

import java.io.Serializable;

import com.google.firebase.firestore.ServerTimestamp;

@Keep
public class Member extends IdentifiedItem implements Serializable {
    public Member() {
    }

    /**
     * Takes eleven strings in field order and leaves timestamp null; loggedIn is a string rather
     * than a boolean, so whatever text the caller passes is stored unchanged.
     */
    public Member(String name, String email, String mobileNo, String currentClass, String type, String schoolId, String status, String loggedIn, String loggedInCode, String tag1, String tag2) {
        this.name = name;
        this.email = email;
        this.mobileNo = mobileNo;
        this.currentClass = currentClass;
        this.type = type;
        this.schoolId = schoolId;
        this.status = status;
        this.loggedIn = loggedIn;
        this.loggedInCode = loggedInCode;
        this.tag1 = tag1;
        this.tag2 = tag2;
    }

    /**
     * Firestore fills this with the server's commit time when it is null at write time; a value
     * given through setTimestamp is written instead.
     */
    @ServerTimestamp
    private Timestamp timestamp;
    private String name;
    private String email;
    private String mobileNo;
    private String currentClass;
    private String type;
    private String schoolId;
    private String status;
    /**
     * Login state and its code are stored as strings, so any checks against them must compare the
     * exact text that was written.
     */
    private String loggedIn;
    private String loggedInCode;

    private String tag1;
    private String tag2;


    public String getCurrentClass() {
        return this.currentClass;
    }

    public String getEmail() {
        return this.email;
    }

    public String getLoggedIn() {
        return this.loggedIn;
    }

    public String getLoggedInCode() {
        return this.loggedInCode;
    }

    public String getMobileNo() {
        return this.mobileNo;
    }

    public String getName() {
        return this.name;
    }

    public String getSchoolId() {
        return this.schoolId;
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

    public Timestamp getTimestamp() {
        return this.timestamp;
    }

    public String getType() {
        return this.type;
    }

    public void setCurrentClass(String currentClass) {
        this.currentClass = currentClass;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoggedIn(String loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoggedInCode(String loggedInCode) {
        this.loggedInCode = loggedInCode;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

}
