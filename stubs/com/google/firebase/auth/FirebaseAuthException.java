// Stand-in for the Firebase class com.google.firebase.auth.FirebaseAuthException: the failure of
// an Auth call, with Firebase's error code (ERROR_WRONG_PASSWORD, ERROR_USER_NOT_FOUND, ...).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
