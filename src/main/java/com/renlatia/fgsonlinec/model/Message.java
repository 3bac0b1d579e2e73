/*
 * Holds one posted message for Firestore: its text, fields for a PDF, image and video file with a
 * file extension, the poster's name, id and type, a status and a student visibility value. It is a
 * @Keep, Serializable bean whose empty constructor and accessors serve Firestore's object mapping.
 * Every field except extra1 and extra2 has a setter.
 */
package com.renlatia.fgsonlinec.model;

import androidx.annotation.Keep;

import app.groups.IdentifiedItem;

import com.google.firebase.Timestamp;

import java.io.Serializable;

import com.google.firebase.firestore.ServerTimestamp;

@Keep
public class Message extends IdentifiedItem implements Serializable {
    /**
     * Unlike the other models, the twelve-argument constructor comes first; all arguments are
     * strings in field order, so a swapped pair compiles silently, and the timestamp is not set.
     */
    public Message(String message, String fileExtention, String pdfFile, String imageFile, String videoFile, String postedByName, String postedById, String postedByType, String status, String studentVisibility, String extra1, String extra2) {
        this.message = message;
        this.fileExtention = fileExtention;
        this.pdfFile = pdfFile;
        this.imageFile = imageFile;
        this.videoFile = videoFile;
        this.postedByName = postedByName;
        this.postedById = postedById;
        this.postedByType = postedByType;
        this.status = status;
        this.studentVisibility = studentVisibility;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }
    /**
     * Firestore needs this empty constructor to create the object before populating it from a
     * document.
     */
    public Message() {
    }

    /**
     * Both constructors leave this null, so Firestore fills it with the server time when the
     * message is written.
     */
    @ServerTimestamp
    private  Timestamp timestamp;
    private  String message;
    /**
     * The getter and setter use this spelling, and Firestore derives the stored property name from
     * them, so renaming the accessors changes the document key.
     */
    private  String fileExtention;
    private  String pdfFile;
    private  String imageFile;
    private  String videoFile;
    private  String postedByName;
    private  String postedById;
    private  String postedByType;
    private  String status;
    private  String studentVisibility;
    /**
     * extra1 and extra2 have getters but no setters, so within this class they are set only
     * through the constructor.
     */
    private  String extra1;
    private  String extra2;

    public String getExtra1() {
        return this.extra1;
    }

    public String getExtra2() {
        return this.extra2;
    }

    public String getFileExtention() {
        return this.fileExtention;
    }

    public String getImageFile() {
        return this.imageFile;
    }

    public String getMessage() {
        return this.message;
    }

    public String getPdfFile() {
        return this.pdfFile;
    }

    public String getPostedById() {
        return this.postedById;
    }

    public String getPostedByName() {
        return this.postedByName;
    }

    public String getPostedByType() {
        return this.postedByType;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStudentVisibility() {
        return this.studentVisibility;
    }

    public Timestamp getTimestamp() {
        return this.timestamp;
    }

    public String getVideoFile() {
        return this.videoFile;
    }

    public void setFileExtention(String fileExtention) {
        this.fileExtention = fileExtention;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    public void setPostedById(String postedById) {
        this.postedById = postedById;
    }

    public void setPostedByName(String postedByName) {
        this.postedByName = postedByName;
    }

    public void setPostedByType(String postedByType) {
        this.postedByType = postedByType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudentVisibility(String studentVisibility) {
        this.studentVisibility = studentVisibility;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }
}
