// Stand-in for the Firebase class com.google.firebase.firestore.ListenerRegistration (in-memory
// Firestore stand-in of this project's runs and tests): stops a snapshot listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
