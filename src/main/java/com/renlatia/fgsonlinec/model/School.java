/*
 * Carries one school's details as seventeen strings. The full constructor sets them all, the
 * getters read them, and only the school id can be changed afterwards.
 */
package com.renlatia.fgsonlinec.model;

import androidx.annotation.Keep;

/**
 * Keeps the class and its members through code shrinking, so code that looks them up by name at
 * run time still finds them.
 */
@Keep
public class School {
    /**
     * Every field starts null, and each getter returns null until that field is filled.
     */
    public School() {
    }

    /**
     * Every parameter is a String, so two swapped arguments still compile and land in the wrong
     * fields; the argument order is the only guard.
     */
    public School(String name, String city, String state, String country, String pinCode, String mobileNumber, String addressLine1, String addressLine2, String stdCode, String phoneNumber, String status, String displayName, String schoolId, String firstChar, String email, String tag1, String tag2) {
        this.name = name;
        this.city = city;
        this.state = state;
        this.country = country;
        this.pinCode = pinCode;
        this.mobileNumber = mobileNumber;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.stdCode = stdCode;
        this.phoneNumber = phoneNumber;
        this.status = status;
        this.displayName = displayName;
        this.schoolId = schoolId;
        this.firstChar = firstChar;
        this.email = email;
        this.tag1 = tag1;
        this.tag2 = tag2;
    }

    private String name;
    private String city;
    private String state;
    private String country;
    private String pinCode;
    private String mobileNumber;
    private String addressLine1;
    private String addressLine2;
    private String stdCode;
    private String phoneNumber;
    private String status;
    private String displayName;
    /**
     * The only field with a setter, so it can be filled in after construction, apart from the
     * other values.
     */
    private String schoolId;
    private String firstChar;
    private String email;
    private String tag1;
    private String tag2;

    /**
     * Getters return the fields as stored, with no defaults, so a missing value comes back as
     * null.
     */
    public String getName() {
        return this.name;
    }

    public String getCity() {
        return this.city;
    }

    public String getState() {
        return this.state;
    }

    public String getCountry() {
        return this.country;
    }

    public String getPinCode() {
        return this.pinCode;
    }

    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public String getAddressLine1() {
        return this.addressLine1;
    }

    public String getAddressLine2() {
        return this.addressLine2;
    }

    public String getStdCode() {
        return this.stdCode;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getStatus() {
        return this.status;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getSchoolId() {
        return this.schoolId;
    }

    public String getFirstChar() {
        return this.firstChar;
    }

    public String getEmail() {
        return this.email;
    }

    public String getTag1() {
        return this.tag1;
    }

    public String getTag2() {
        return this.tag2;
    }

    /** The id of the Schools document this school was read from. */
    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }
}
