// Stand-in for the Firebase class com.google.firebase.firestore.FirebaseFirestoreException
// (in-memory Firestore stand-in of this project's runs and tests): a failed read or write.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * Only NOT_FOUND exists; Firebase's enum has every status code.
     */
    public enum Code {
        NOT_FOUND
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
