/*
 * Holds one quiz-style message as a flat record of strings plus two Firestore timestamps, built
 * either through the empty constructor or the all-fields constructor and read back through
 * getters. Only about a third of the fields have setters, so the rest are fixed once an instance
 * is built in code. Every field other than the two timestamps is a String, including scores,
 * intervals and dates, so any arithmetic or date handling has to parse them first.
 */
package com.renlatia.fgsonlinec.model;

import androidx.annotation.Keep;

import app.groups.IdentifiedItem;

import com.google.firebase.Timestamp;

import java.io.Serializable;

import com.google.firebase.firestore.ServerTimestamp;

/**
 * Keep stops code shrinking from removing or renaming this class or its members. That matters
 * because the Firestore mapper finds properties by reflection on the getter and setter names.
 */
@Keep
public class MessageQuiz  extends IdentifiedItem implements Serializable {

    /**
     * When an object is written with this field still null, Firestore stores the server's write
     * time here in its place. A non-null value is stored as given.
     */
    @ServerTimestamp
    private Timestamp timestamp;
    private String message;
    private String fileExtention;
    private String pdfFile;
    private String imageFile;
    private String videoFile;
    private String postedByName;
    private String postedById;
    private String postedByType;
    private String status;
    private String studentVisibility;


    private String extra1;
    private String extra2;
    private String textImage;
    private String quizText;
    private String quizAnswer;
    private String evalName;
    private String evalDesc;

    /**
     * These scoring settings are strings, not numbers. An empty or non-numeric value is stored and
     * returned unchanged, and nothing in this class checks it.
     */
    private String evalMaxPoint;
    private String evalMaxPointInterval;
    private String evalMinPoint;
    private String evalMinPointInterval;
    private String evalDipFunction;
    private String evalDipInterval;
    private String evalDipFinalPoint;

    /**
     * Date and time are kept both as separate strings and as the combined quizDateTime. Nothing
     * here keeps them consistent with each other or with quizTimestamp.
     */
    private String quizDate;
    private String quizTime;
    private String quizOrAns;
    private String responseAns;
    private String marksObtained;
    private String currentStatus;
    private String quizDateTime;
    /**
     * Unlike timestamp, this field has no ServerTimestamp annotation, so a null stays null when
     * written.
     */
    private Timestamp quizTimestamp;
    private String quizExtra1;
    private String quizExtra2;
    private String quizExtra3;
    private String quizExtra4;

    /**
     * The Firestore mapper needs this no-argument constructor to build instances from documents
     * before filling their properties.
     */
    public MessageQuiz() {
    }

    /**
     * Assigns every field except timestamp, which stays null so the ServerTimestamp rule fills it
     * on the first write. The arguments are all positional and mostly Strings, so swapping two of
     * them compiles and silently stores values under the wrong keys.
     */
    public MessageQuiz(String message, String fileExtention, String pdfFile,
                       String imageFile, String videoFile, String postedByName,
                       String postedById, String postedByType, String status,
                       String studentVisibility, String extra1, String extra2,
                       String textImage, String quizText, String quizAnswer
                       ,String evalName, String evalDesc
                        ,String evalMaxPoint ,String evalMaxPointInterval
                        ,String evalMinPoint ,String evalMinPointInterval
                        ,String evalDipFunction ,String evalDipInterval
                        ,String evalDipFinalPoint
                        ,String quizDate,String quizTime
                        ,String quizOrAns ,String responseAns
                        ,String marksObtained, String currentStatus
                        ,String quizDateTime
                        ,Timestamp quizTimestamp ,String quizExtra1
                        ,String quizExtra2 ,String quizExtra3
                        , String quizExtra4) {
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
        this.textImage = textImage;
        this.quizText = quizText;
        this.quizAnswer = quizAnswer;


        this.evalName =evalName ;
        this.evalDesc = evalDesc;

        this.evalMaxPoint = evalMaxPoint;
        this.evalMaxPointInterval =evalMaxPointInterval;
        this.evalMinPoint =evalMinPoint;
        this.evalMinPointInterval =evalMinPointInterval;
        this.evalDipFunction =evalDipFunction;
        this.evalDipInterval = evalDipInterval;
        this.evalDipFinalPoint =evalDipFinalPoint;

        this.quizDate = quizDate;
        this.quizTime = quizTime;
        this.quizOrAns =quizOrAns ;
        this.responseAns = responseAns;
        this.marksObtained = marksObtained;
        this.currentStatus = currentStatus;
        this.quizDateTime =quizDateTime ;
        this.quizTimestamp = quizTimestamp;
        this.quizExtra1 =quizExtra1 ;
        this.quizExtra2 = quizExtra2;
        this.quizExtra3 =quizExtra3 ;
        this.quizExtra4 = quizExtra4;
    }

    /**
     * Firestore derives each stored key from the getter name, for example getEvalMaxPoint to
     * evalMaxPoint. Renaming a getter changes the key and breaks reading of documents already
     * saved.
     */
    public String getCurrentStatus() {
        return currentStatus;
    }

    public String getEvalDesc() {
        return evalDesc;
    }

    public String getEvalDipFinalPoint() {
        return evalDipFinalPoint;
    }

    public String getEvalDipFunction() {
        return evalDipFunction;
    }

    public String getEvalDipInterval() {
        return evalDipInterval;
    }

    public String getEvalMaxPoint() {
        return evalMaxPoint;
    }

    public String getEvalMaxPointInterval() {
        return evalMaxPointInterval;
    }

    public String getEvalMinPoint() {
        return evalMinPoint;
    }

    public String getEvalMinPointInterval() {
        return evalMinPointInterval;
    }

    public String getEvalName() {
        return evalName;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    /**
     * The key keeps this spelling, fileExtention, because it is derived from the getter.
     * Correcting the spelling here alone would stop older documents' values from being found.
     */
    public String getFileExtention() {
        return fileExtention;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getMarksObtained() {
        return marksObtained;
    }

    public String getMessage() {
        return message;
    }

    public String getPdfFile() {
        return pdfFile;
    }

    public String getPostedById() {
        return postedById;
    }

    public String getPostedByName() {
        return postedByName;
    }

    public String getPostedByType() {
        return postedByType;
    }

    public String getQuizAnswer() {
        return quizAnswer;
    }

    public String getQuizDate() {
        return quizDate;
    }

    public String getQuizDateTime() {
        return quizDateTime;
    }

    public String getQuizExtra1() {
        return quizExtra1;
    }

    public String getQuizExtra2() {
        return quizExtra2;
    }

    public String getQuizExtra3() {
        return quizExtra3;
    }

    public String getQuizExtra4() {
        return quizExtra4;
    }

    public String getQuizOrAns() {
        return quizOrAns;
    }

    public String getQuizText() {
        return quizText;
    }

    public String getQuizTime() {
        return quizTime;
    }

    /**
     * Returns whatever was passed to the constructor or read from the document, which may be null.
     */
    public Timestamp getQuizTimestamp() {
        return quizTimestamp;
    }

    public String getResponseAns() {
        return responseAns;
    }

    public String getStatus() {
        return status;
    }

    public String getStudentVisibility() {
        return studentVisibility;
    }

    public String getTextImage() {
        return textImage;
    }

    /**
     * This is null on a freshly constructed object. It only holds the server time after the data
     * is read back from Firestore, or after setTimestamp is called.
     */
    public Timestamp getTimestamp() {
        return timestamp;
    }

    public String getVideoFile() {
        return videoFile;
    }

    /**
     * Setters exist only for the message, attachment, poster and visibility fields. Quiz,
     * evaluation and timestamp-related values other than timestamp have none.
     */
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

    /**
     * Passing a non-null value here means a later write stores this time instead of the server's
     * time.
     */
    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }
}
