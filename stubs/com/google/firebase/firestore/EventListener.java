// Stand-in for the Firebase class com.google.firebase.firestore.EventListener (in-memory Firestore
// stand-in of this project's runs and tests): receives snapshot events, on the main thread.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
