// Stand-in for the Firebase class com.google.firebase.firestore.FieldValue (in-memory Firestore
// stand-in of this project's runs and tests): the server-timestamp sentinel, replaced by the time
// of the write when the write is applied.
package com.google.firebase.firestore;

/**
 * Only serverTimestamp() exists here, unlike Firebase's FieldValue.
 */
public abstract class FieldValue {
    static final FieldValue SERVER_TIMESTAMP = new FieldValue() { };

    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
